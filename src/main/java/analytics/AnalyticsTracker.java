package analytics;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import app.core.RemoteConfigManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.facebook.FacebookSdk;

import com.facebook.appevents.AppEventsLogger;

/**
 * Analytics sinks; each constant sends an event to one backend under its lowercased label.
 */
public enum AnalyticsTracker {
    BASESERVER_ANALYTICS {
        @Override
        public void dispatch(AnalyticsEvent event, Bundle bundle) {
            ChocoApplication.getInstance().getDataManager().logEvent(event.getLabel().toLowerCase(), bundle);
        }
    },
    FIREBASE_ANALYTICS {
        @Override
        protected void dispatch(AnalyticsEvent event, Bundle bundle) {
            // Stays null until init runs, so events logged earlier are silently dropped.
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent(event.getLabel().toLowerCase(), bundle);
            }
        }
    },
    FACEBOOK_ANALYTICS {
        @Override
        public void dispatch(AnalyticsEvent event, Bundle bundle) {
            if (facebookAnalytics != null)
                facebookAnalytics.logEvent(event.getLabel().toLowerCase(), bundle);
        }
    };

    protected void dispatch(AnalyticsEvent event, Bundle bundle) {
    }

    /**
     * Facebook and server dispatch run on this single thread, keeping their order of submission.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();

    static FirebaseAnalytics firebaseAnalytics;
    static AppEventsLogger facebookAnalytics;

    /**
     * Firebase is called on the caller's thread; Facebook later on the executor and the server is
     * skipped.
     */
    public static void logEventSimple(AnalyticsEvent event) {
        FIREBASE_ANALYTICS.dispatch(event, null);
        executor.execute(() -> logFacebookEvent(event));
    }

    /**
     * Same as logEventSimple but with a bundle; the bundle is read later, so callers should not
     * change it after the call.
     */
    public static void logEventWithBundle(AnalyticsEvent event, Bundle bundle) {
        FIREBASE_ANALYTICS.dispatch(event, bundle);
        executor.execute(() -> logFacebookEventWithBundle(event, bundle));
    }

    /**
     * An empty or null source leaves the bundle empty rather than adding a blank "from".
     */
    public static void logEventFrom(AnalyticsEvent event, String from) {
        Bundle bundle = new Bundle();

        if (!TextUtils.isEmpty(from))
            bundle.putString("from", from);

        logEventToAll(event, bundle);
    }

    public static void setUserProperties(String subId, String gender, String countryCode, boolean isNewAccount) {
        if (AnalyticsTracker.firebaseAnalytics != null) {
            AnalyticsTracker.firebaseAnalytics.setUserId(subId);
            AnalyticsTracker.firebaseAnalytics.setUserProperty("sub_id", subId);
            AnalyticsTracker.firebaseAnalytics.setUserProperty("countryCode", countryCode);
            AnalyticsTracker.firebaseAnalytics.setUserProperty("gender", gender);
        }
        // firebaseAnalytics is used here without a null check, so init must have succeeded before
        // a new account is reported.
        if (isNewAccount) {
            AnalyticsTracker.firebaseAnalytics.setUserProperty("search_experiment_group", RemoteConfigManager.searchExperimentGroup());
            AnalyticsTracker.firebaseAnalytics.setUserProperty("video_on_ftf_exprmnt_grp", RemoteConfigManager.videoOnFtfExperimentGroup());
            AnalyticsTracker.firebaseAnalytics.setUserProperty("roulette_experiment_grp", RemoteConfigManager.roulettePublishedExperimentGroup());
            // A new Bundle for each event, since each one is read later on the executor.
            Bundle bundle = new Bundle();
            bundle.putString("val", RemoteConfigManager.searchExperimentGroup());
            AnalyticsTracker.logEventToAll(AnalyticsEvent.SEARCH_EXPERIMENT_GROUP, bundle);
            bundle = new Bundle();
            bundle.putString("val", RemoteConfigManager.videoOnFtfExperimentGroup());
            AnalyticsTracker.logEventToAll(AnalyticsEvent.VIDEO_ON_FTF_EXPERIMENT_GROUP, bundle);
            bundle = new Bundle();
            bundle.putString("val", RemoteConfigManager.roulettePublishedExperimentGroup());
            AnalyticsTracker.logEventToAll(AnalyticsEvent.ROULETTE_EXPERIMENT_GROUP, bundle);
            bundle = new Bundle();
            bundle.putString("val", RemoteConfigManager.profileFromSearchExperimentGroup());
            AnalyticsTracker.logEventToAll(AnalyticsEvent.PROFILE_FROM_SEARCH_EXPERIMENT_GROUP, bundle);
            bundle = new Bundle();
            bundle.putString("val", RemoteConfigManager.offerExperimentGroup());
            AnalyticsTracker.logEventToAll(AnalyticsEvent.OFFER_EXPERIMENT_GROUP, bundle);
            bundle = new Bundle();
            bundle.putString("val", RemoteConfigManager.moreListsOnSearchGroup());
            AnalyticsTracker.logEventToAll(AnalyticsEvent.MORE_LISTS_ON_SEARCH, bundle);
            bundle = new Bundle();
            bundle.putString("val", RemoteConfigManager.smallChangesExperimentGroup());
            AnalyticsTracker.logEventToAll(AnalyticsEvent.SMALL_CHANGES_1_EXPERIMENT_GROUP, bundle);
            bundle = new Bundle();
            bundle.putString("val", RemoteConfigManager.dailyRewardExperimentGroup());
            AnalyticsTracker.logEventToAll(AnalyticsEvent.DAILY_REWARD_GROUP, bundle);
            bundle = new Bundle();
            bundle.putString("val", RemoteConfigManager.onlyOnlineOnRouletteGroup());
            AnalyticsTracker.logEventToAll(AnalyticsEvent.ONLY_ONLINE_ON_ROULETTE, bundle);
            bundle = new Bundle();
            bundle.putString("val", RemoteConfigManager.fifteenSecRouletteExperiment());
            AnalyticsTracker.logEventToAll(AnalyticsEvent.FIFTEEN_SEC_ROULETTE_EXPERIMENT_GROUP, bundle);
            bundle = new Bundle();
            bundle.putString("val", RemoteConfigManager.paidConnectionExperimentGroup());
            AnalyticsTracker.logEventToAll(AnalyticsEvent.PAID_CONNECTION_EXPERIMENT_GROUP, bundle);
            bundle = new Bundle();
            bundle.putString("val", RemoteConfigManager.newTariffExperimentGroup());
            AnalyticsTracker.logEventToAll(AnalyticsEvent.NEW_TARIFF_EXP_GROUP_GROUP, bundle);
        }
    }

    public static void setPaidProperty(boolean isPaid) {
        if (AnalyticsTracker.firebaseAnalytics != null) {
            AnalyticsTracker.firebaseAnalytics.setUserProperty("isPaid", (isPaid ? "yes" : "no"));
        }
    }

    /**
     * Firebase is set first, so it works even if the Facebook setup below throws.
     */
    public static void init(Application application) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(application);

        // Any failure here leaves facebookAnalytics null and Facebook events are then skipped.
        try {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.setClientToken(application.getString(R.string.facebook_client_token));
                FacebookSdk.sdkInitialize(application);
            }
            facebookAnalytics = AppEventsLogger.newLogger(application);
        } catch (Exception e) {

        }
    }

    private static void logToServers(AnalyticsEvent event, Bundle bundle) {
        FACEBOOK_ANALYTICS.dispatch(event, bundle);
        BASESERVER_ANALYTICS.dispatch(event, bundle);
    }

    private static void logFacebookEvent(AnalyticsEvent event) {
        FACEBOOK_ANALYTICS.dispatch(event, null);
    }

    private static void logFacebookEventWithBundle(AnalyticsEvent event, Bundle bundle) {
        FACEBOOK_ANALYTICS.dispatch(event, bundle);
    }

    public static void logEvent(AnalyticsEvent event) {
        logEventToAll(event, null);
    }

    /**
     * Firebase runs on the calling thread; Facebook and the server run in that order on the
     * executor.
     */
    public static void logEventToAll(AnalyticsEvent event, Bundle bundle) {
        FIREBASE_ANALYTICS.dispatch(event, bundle);
        executor.execute(() -> logToServers(event, bundle));
    }

    public static void logEventWithParam(AnalyticsEvent event, String paramName, String paramValue) {
        Bundle bundle = new Bundle();
        bundle.putString(paramName, paramValue);
        logEventToAll(event, bundle);
    }
}
