package app.core;

import remoteconfig.ConfigError;
import remoteconfig.ConfigUpdate;
import remoteconfig.RemoteConfigUpdateListener;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Reacts to Remote Config pushes on behalf of the manager; errors are ignored.
 */
class RemoteConfigListener implements RemoteConfigUpdateListener {
    final RemoteConfigManager manager;

    RemoteConfigListener(RemoteConfigManager manager) {
        this.manager = manager;
    }

    @Override
    public void onUpdate(ConfigUpdate configUpdate) {
        // Each pushed update triggers another call on the shared instance.
        FirebaseRemoteConfig.getInstance().g();
    }

    @Override
    public void onError(ConfigError configError) {
    }
}
