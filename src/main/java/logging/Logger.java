/*
 * Each Logger carries one tag and writes to logcat at debug, info or error level; log and debug
 * behave the same.
 */
package logging;

import android.util.Log;

/**
 * Tagged log facade over android.util.Log. Messages with arguments are String.format patterns.
 */
public class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger tag(String tag) {
        return new Logger(tag);
    }

    public void log(String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public void debug(String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public void info(String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    public void error(Throwable e) {
        // String.valueOf turns a null message into the text "null", and the stack trace is logged
        // with it.
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }

    private static String format(String message, Object... args) {
        // Without arguments, the message is logged as is, so a '%' in it is not read as a format.
        // With arguments, String.format throws on a pattern that does not match them.
        return args == null || args.length == 0 ? message : String.format(message, args);
    }
}
