package app.process;

import oc.b_2;

import xb.n;

/** Class to connect rollouts-related RemoteConfig events to Crashlytics. */
public class RemoteConfigRolloutsRegistrar {
  private final oc.a_2<ad.a_2> analyticsConnector;

  public RemoteConfigRolloutsRegistrar(oc.a_2<ad.a_2> analyticsConnector) {
    this.analyticsConnector = analyticsConnector;
  }

  private static void registerSubscriber(
      RolloutsSubscriber subscriber, b_2 crashlyticsOriginEventsHandler) {
    ((ad.a_2) crashlyticsOriginEventsHandler
        .get())
        .a("firebase", subscriber);
    Logger.getLogger().debug("Registering RemoteConfig Rollouts subscriber");
  }

  public void registerWithUserMetadata(n crashlyticsUserMetadata) {
    // A null metadata is logged and ignored, and no subscriber is registered.
    if (crashlyticsUserMetadata == null) {
      Logger.getLogger()
          .warn("Didn't successfully register with UserMetadata for rollouts listener");
      return;
    }
    final RolloutsSubscriber subscriber =
        new RolloutsSubscriber(crashlyticsUserMetadata);
    // The subscriber is registered under "firebase" from inside the callback passed to
    // analyticsConnector.a.
    analyticsConnector.a(
        provider -> registerSubscriber(subscriber, provider));
  }
}
