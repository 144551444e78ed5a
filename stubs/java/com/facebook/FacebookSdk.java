// Stand-in for com.facebook.FacebookSdk (Facebook SDK, a service that can't be had here): keeps the
// client token and whether it was initialised; talks to no server.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile boolean initialized;
    private static volatile String clientToken;

    private FacebookSdk() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setClientToken(String token) {
        clientToken = token;
    }

    public static void sdkInitialize(Context applicationContext) {
        // Ignores the context and reads no manifest settings.
        initialized = true;
    }
}
