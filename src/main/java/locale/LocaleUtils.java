/*
 * Puts ChocoApplication.locale on both the JVM default and the activity's resources. It does
 * nothing while no locale is set.
 */
package locale;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.dalsavel.app.ChocoApplication;

import java.util.Locale;

// Puts the app's locale on an activity's resources
public class LocaleUtils {

    public static void apply(Activity activity) {
        Locale locale = ChocoApplication.locale;
        if (locale == null) {
            return;
        }
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        // Copies the current configuration so that only the locale changes and its other settings
        // are kept.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
