/*
 * Gives the process helpers one shared Logger instance, whose debug, info and warn calls all go to
 * android.util.Log under the single tag App.
 */
package app.process;

import android.util.Log;

/**
 * The shared logger of the process helpers, over android.util.Log.
 */
public class Logger {
    private static final String TAG = "App";
    private static final Logger logger = new Logger();

    public static Logger getLogger() {
        return logger;
    }

    public void debug(String message) {
        Log.d(TAG, message);
    }

    public void i(String message) {
        Log.i(TAG, message);
    }

    public void warn(String message) {
        Log.w(TAG, message);
    }
}
