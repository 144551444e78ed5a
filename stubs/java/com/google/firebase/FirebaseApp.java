// Stand-in for com.google.firebase.FirebaseApp (Firebase, not served here): the default app, which holds
// the application context that Remote Config reads its defaults through. FirebaseInitProvider sets it up.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(context.getApplicationContext());
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        // a host that starts no content providers (Robolectric) never runs FirebaseInitProvider:
        // the app of this process is then the default app's context
        android.app.Application app = android.app.ActivityThread.currentApplication();
        // Firebase never replaces its default app; here a different current Application replaces
        // it.
        if (app != null && (defaultApp == null || defaultApp.applicationContext != app)) {
            defaultApp = new FirebaseApp(app);
        }
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
