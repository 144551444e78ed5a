package prefs;

import android.content.Context;
import android.content.SharedPreferences;

// Named preference files of the app
public class PreferencesHelper {

    /**
     * MODE_PRIVATE: only this app can read or write the file.
     */
    public static SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
