/*
 * Handles Firebase messaging token refreshes: each new token goes into a default
 * shared-preferences edit keyed by the token, then reaches in-process receivers as the gcm_token
 * extra of a local registrationComplete broadcast.
 */
package com.dalsavel.backend;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class GCMOnTokenRefreshListenerService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        // apply() writes the edit asynchronously and does not report failure.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString(s, null).apply();

        // Notify local listeners that a new token is available
        Intent registrationComplete = new Intent("com.video18.dating.registrationComplete");
        registrationComplete.putExtra("gcm_token", s);

        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }
}
