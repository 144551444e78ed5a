// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfigException (Firebase Remote Config).
package com.google.firebase.remoteconfig;

import com.google.firebase.FirebaseException;

/**
 * Carries only a message, with no error code as in the library.
 */
public class FirebaseRemoteConfigException extends FirebaseException {
    public FirebaseRemoteConfigException(String detailMessage) {
        super(detailMessage);
    }
}
