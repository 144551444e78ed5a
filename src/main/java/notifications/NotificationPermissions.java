package notifications;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

// Whether the app may show notifications, and the ways to let it
public class NotificationPermissions {

    // answered in EnableNotificationsActivity.onRequestPermissionsResult
    public static final int REQUEST_CODE = 8003;

    // Notifications are switched on for the app
    public static boolean areEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    // No notification channel of the app is switched off
    public static boolean isChannelEnabled(Context context) {
        // Notification channels exist only from Android 8. Before that, everything counts as
        // enabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the service, nothing is reported as blocked.
        if (manager == null) {
            return true;
        }
        for (NotificationChannel channel : manager.getNotificationChannels()) {
            // One switched-off channel is enough, even when the others are on.
            if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                return false;
            }
        }
        return true;
    }

    // A notification channel of the app is switched off
    public static boolean isBlocked(Context context) {
        return !isChannelEnabled(context);
    }

    // Android asks the user for the notification permission (Android 13 and later, not yet granted)
    public static boolean canRequestPermission(Activity activity) {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13. On earlier versions
        // this is always false, so isEnabled opens the settings instead.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED;
    }

    // True when notifications are on or the permission is being asked for; otherwise opens
    // the system settings and returns false
    public static boolean isEnabled(Activity activity) {
        if (areEnabled(activity)) {
            return true;
        }
        if (canRequestPermission(activity)) {
            // Returns true at once. The answer arrives later in onRequestPermissionsResult with
            // REQUEST_CODE.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_CODE);
            return true;
        }
        // Reached when notifications are off and the permission cannot be asked for.
        openSettings(activity);
        return false;
    }

    // Opens the app's notification settings
    public static void openSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        // Starting an activity from a context that is not an activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
