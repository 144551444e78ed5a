/*
 * Wraps Firebase Remote Config in static getters. The static initializer calls getInstance, so the
 * first use of the class applies fetch settings and in-app defaults and starts a fetch before any
 * getter reads remoteConfig. Each getter returns the current activated value of one key, and the
 * is...Test methods compare a group string with "test". A failed fetch is retried after 60 seconds
 * on the main looper; a successful one sets fetchRequested and registers RemoteConfigListener for
 * real-time updates.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.video18.dating.R;

import java.util.HashSet;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.google.android.gms.tasks.Task;

public class RemoteConfigManager {
    private static RemoteConfigManager instance;
    private static FirebaseRemoteConfig remoteConfig;
    /**
     * Becomes true after a fetch succeeds; nothing here resets it.
     */
    public static boolean fetchRequested = false;
    private static HashSet<String> knownExperiments = new HashSet<>();
    private static long fetchIntervalSeconds = 3600L;

    /**
     * Exact, case-sensitive match on "test"; any other value returns false.
     */
    public static boolean isPaidConnectionTest() {
        return "test".equals(paidConnectionExperimentGroup());
    }

    public static boolean isProfileFromSearchTest() {
        return "test".equals(profileFromSearchExperimentGroup());
    }

    public static boolean isSearchExperimentTest() {
        // Reads the same key as searchExperimentGroup.
        String str = remoteConfig.getString("search_experiment_group");
        return "test".equals(str);
    }

    public static boolean isMoreListsOnSearchTest() {
        return "test".equals(moreListsOnSearchGroup());
    }

    public static boolean isSmallChangesTest() {
        return "test".equals(smallChangesExperimentGroup());
    }

    public static boolean isSupportButtonDisabled() {
        return remoteConfig.getBoolean("disable_support_button");
    }

    public static boolean isNewTariffTest() {
        return "test".equals(newTariffExperimentGroup());
    }

    public static boolean isOnlyOnlineOnRouletteTest() {
        return "test".equals(onlyOnlineOnRouletteGroup());
    }


    public static boolean isRoulettePublishedTest() {
        return "test".equals(roulettePublishedExperimentGroup());
    }

    static {
        // Runs on class load, so remoteConfig is set before any static getter can use it.
        getInstance();
    }

    private void refreshConfig() {
        fetchConfig();
    }

    /**
     * On success the real-time listener is registered. On failure the fetch is scheduled again
     * through refreshConfig, and this repeats until one attempt succeeds.
     */
    private void applyFetchResult(Task<Boolean> task) {
        if (task.isSuccessful()) {
            RemoteConfigManager.fetchRequested = true;
            FirebaseRemoteConfig.getInstance().addOnConfigUpdateListener(new RemoteConfigListener(this));
        } else {
            // Retry the fetch after a minute
            new Handler(Looper.getMainLooper()).postDelayed(this::refreshConfig, 60000L);
        }
    }

    private void fetchConfig() {
        RemoteConfigManager.fetchIntervalSeconds = 0L;
        // Fetches and activates in one call; the outcome arrives asynchronously in
        // applyFetchResult.
        FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(task -> {
            applyFetchResult(task);
        });
    }

    public static String offerExperimentGroup() {
        return remoteConfig.getString("offer_experiment_group");
    }

    public static String dailyRewardExperimentGroup() {
        return remoteConfig.getString("daily_reward_experiment_group");
    }

    public static String videoOnFtfExperimentGroup() {
        return remoteConfig.getString("video_on_ftf_experiment_group");
    }

    /**
     * The stored long is narrowed to int.
     */
    public static int fifteenSecRouletteDialTimeout() {
        return (int) remoteConfig.getLong("fifteen_sec_roulette_dial_timeout");
    }

    public static String fifteenSecRouletteExperiment() {
        return remoteConfig.getString("fifteen_sec_roulette_experiment");
    }

    public static String guestModeExperimentGroup() {
        return remoteConfig.getString("guest_mode_experiment_group");
    }

    /**
     * The first call creates the instance, sets a 60 second minimum fetch interval and the XML
     * defaults, and starts the first fetch; later calls return the same instance.
     */
    public static RemoteConfigManager getInstance() {
        if (instance == null) {
            instance = new RemoteConfigManager();
            remoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(60L).build();
            remoteConfig.setConfigSettingsAsync(settings);
            remoteConfig.setDefaultsAsync(R.xml.firebase_remote_config_defaults);
            instance.fetchConfig();
        }
        return instance;
    }

    public static String newTariffExperimentGroup() {
        return remoteConfig.getString("new_tariff_exp_group");
    }

    public static String onlyOnlineOnRouletteGroup() {
        return remoteConfig.getString("only_online_on_roulette");
    }

    public static String paidConnectionExperimentGroup() {
        return remoteConfig.getString("paid_connection_experiment_group");
    }

    public static String profileFromSearchExperimentGroup() {
        return remoteConfig.getString("profile_from_search_experiment_group");
    }

    public static String moreListsOnSearchGroup() {
        return remoteConfig.getString("more_lists_on_search");
    }

    public static String searchExperimentGroup() {
        return remoteConfig.getString("search_experiment_group");
    }

    public static String smallChangesExperimentGroup() {
        return remoteConfig.getString("small_changes_1_experiment_group");
    }

    public static String roulettePublishedExperimentGroup() {
        return remoteConfig.getString("roulette_experiment_group_publ");
    }

    public static boolean isOfferTest() {
        return "test".equals(offerExperimentGroup());
    }

    public static boolean isDailyRewardTest() {
        return "test".equals(dailyRewardExperimentGroup());
    }

    public static boolean isVideoOnFtfTest() {
        return "test".equals(videoOnFtfExperimentGroup());
    }

    public static boolean isFifteenSecRouletteTest() {
        return "test".equals(fifteenSecRouletteExperiment());
    }

    public static boolean isGuestModeTest() {
        return "test".equals(guestModeExperimentGroup());
    }

    /**
     * True only when the stored number is exactly 1.
     */
    public static boolean isIncomePromoCallEnabled() {
        return remoteConfig.getLong("income_promo_call_is_enabled") == 1;
    }
}
