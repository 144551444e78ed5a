package time;

import java.util.Locale;

// Countdown texts of the promo offers
public class TimeFormatter {

    // Milliseconds left until the given time, never below zero
    public static long millisUntil(long expiresAtMillis) {
        return Math.max(0, expiresAtMillis - System.currentTimeMillis());
    }

    // Time left until the given time as "hh : mm : ss"
    public static String formatTimeLeft(long expiresAtMillis) {
        // Truncated to whole seconds.
        long seconds = millisUntil(expiresAtMillis) / 1000;
        // Hours are not wrapped: 90061 seconds show as "25 : 01 : 01".
        return String.format(Locale.US, "%02d : %02d : %02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
