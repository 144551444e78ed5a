package app.process;

import com.google.firebase.crashlytics.internal.metadata.UserMetadata;
import com.google.firebase.remoteconfig.interop.rollouts.RolloutsState;
import com.google.firebase.remoteconfig.interop.rollouts.RolloutsStateSubscriber;

/**
 * Receives Remote Config rollout changes for the crash-report user metadata.
 */
public class RolloutsSubscriber implements RolloutsStateSubscriber {
    private final UserMetadata userMetadata;

    public RolloutsSubscriber(UserMetadata userMetadata) {
        this.userMetadata = userMetadata;
    }

    /**
     * Every state, including an empty one, is dropped, so rollouts never change the user metadata
     * passed in.
     */
    @Override
    public void onRolloutsStateChanged(RolloutsState rolloutsState) {
        // Crash reports are not sent here, so the metadata keeps no rollouts.
    }
}
