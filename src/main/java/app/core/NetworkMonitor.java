/*
 * Reports whether the device is online by asking the system ConnectivityManager for the active
 * network on every call; ApiClient checks it before each request attempt.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import logging.Logger;

public class NetworkMonitor {
    private final Context context;

    private final ConnectivityManager connectivityManager;

    private NetworkInfo wifiInfo;

    public NetworkMonitor(Context ctx) {
        context = ctx;

        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }
    }

    /**
     * True only when an active network exists that is both available and connected. Returns false
     * when the ConnectivityManager is missing, and offline results are logged under the tag TEST.
     */
    public boolean isNetworkOnline() {
        if (connectivityManager == null)
            return false;
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        boolean isOnline = activeNetwork != null && (activeNetwork.isAvailable() && activeNetwork.isConnected());
        if (!isOnline) {
            Logger.tag("TEST").log("online " + isOnline);
        }
        return isOnline;
    }
}
