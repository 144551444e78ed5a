/*
 * Connects Crashlytics user metadata to Remote Config rollout updates by registering a
 * RolloutsSubscriber with the Remote Config interop component once that component is available.
 * registerWithUserMetadata builds the subscriber and hands a callback to the Deferred, and the
 * callback resolves the provider and performs the registration.
 */
package app.process;

import com.google.firebase.crashlytics.internal.metadata.UserMetadata;
import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import com.google.firebase.remoteconfig.interop.FirebaseRemoteConfigInterop;

/** Class to connect rollouts-related RemoteConfig events to Crashlytics. */
public class RemoteConfigRolloutsRegistrar {
  /**
   * Deferred: whenAvailable runs its callback once the interop component is present, which may be
   * immediately or later.
   */
  private final Deferred<FirebaseRemoteConfigInterop> analyticsConnector;

  public RemoteConfigRolloutsRegistrar(Deferred<FirebaseRemoteConfigInterop> analyticsConnector) {
    this.analyticsConnector = analyticsConnector;
  }

  /**
   * Casts the provider's value to FirebaseRemoteConfigInterop, then logs a debug line after
   * registering.
   */
  private static void registerSubscriber(
      RolloutsSubscriber subscriber, Provider crashlyticsOriginEventsHandler) {
    ((FirebaseRemoteConfigInterop) crashlyticsOriginEventsHandler
        .get())
        .registerRolloutsStateSubscriber("firebase", subscriber);
    Logger.getLogger().debug("Registering RemoteConfig Rollouts subscriber");
  }

  public void registerWithUserMetadata(UserMetadata crashlyticsUserMetadata) {
    // Null metadata ends the call with a warning and registers no subscriber.
    if (crashlyticsUserMetadata == null) {
      Logger.getLogger()
          .warn("Didn't successfully register with UserMetadata for rollouts listener");
      return;
    }
    final RolloutsSubscriber subscriber =
        new RolloutsSubscriber(crashlyticsUserMetadata);
    // The subscriber is registered under "firebase" from inside the callback passed to
    // analyticsConnector.whenAvailable.
    analyticsConnector.whenAvailable(
        provider -> registerSubscriber(subscriber, provider));
  }
}
