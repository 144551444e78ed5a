package theme;

import android.app.Activity;
import android.content.Intent;

// Hands the splash screen the deep link the app was opened with, if any
public class ThemeLoader {

    public interface Callback {
        void onLoaded(String deepLink);
    }

    /**
     * Calls back only when the intent carries a data URI; otherwise the callback never runs.
     */
    public void load(Activity activity, Callback callback) {
        Intent intent = activity.getIntent();
        if (intent != null && intent.getData() != null) {
            callback.onLoaded(intent.getData().toString());
        }
    }
}
