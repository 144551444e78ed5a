/*
 * Derives per-process file names from the Base64-encoded current process name, so each process of
 * the app uses its own session data file and settings file. A name encoding to E gives
 * "firebase_session_E_data" and "firebase_session_E_settings".
 */
package app.session;

import android.util.Base64;

public final class SessionFileNames {
    public static final SessionFileNames INSTANCE = new SessionFileNames();
    private static final String dataFileName;
    private static final String processNameEncoded;
    private static final String settingsFileName;

    static {
        // flags 10 = URL_SAFE | NO_WRAP
        String encodeToString = Base64.encodeToString(kotlin.text.StringsKt.encodeToByteArray(ProcessDetailsProvider.INSTANCE.getProcessName()), 10);
        // Computed once when the class loads, so the names stay fixed for the life of the process.
        processNameEncoded = encodeToString;
        dataFileName = "firebase_session_" + encodeToString + "_data";
        settingsFileName = "firebase_session_" + encodeToString + "_settings";
    }

    private SessionFileNames() {
    }

    public final String getDataFileName() {
        return dataFileName;
    }

    public final String getSettingsFileName() {
        return settingsFileName;
    }
}
