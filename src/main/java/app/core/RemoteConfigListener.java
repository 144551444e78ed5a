/*
 * Activates newly received Remote Config values as soon as a real-time update arrives, so the
 * getters in RemoteConfigManager read them; update errors are ignored.
 */
package app.core;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

class RemoteConfigListener implements ConfigUpdateListener {
    final RemoteConfigManager manager;

    RemoteConfigListener(RemoteConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void onUpdate(ConfigUpdate configUpdate) {
        FirebaseRemoteConfig.getInstance().activate();
    }

    @Override
    public void onError(FirebaseRemoteConfigException configError) {
    }
}
