// Stand-in for com.google.firebase.remoteconfig.ConfigUpdateListenerRegistration (Firebase Remote Config):
// what addOnConfigUpdateListener returns; the code keeps none.
package com.google.firebase.remoteconfig;

public interface ConfigUpdateListenerRegistration {
}
