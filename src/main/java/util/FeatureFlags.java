package util;

import app.core.RemoteConfigManager;

// Remote-config switches of the call screen, read through RemoteConfigManager's experiments
public class FeatureFlags {

    // the 15-second roulette experiment
    public static boolean isFifteenSecondRoulette() {
        // Nothing is cached here: every call asks RemoteConfigManager again.
        return RemoteConfigManager.isFifteenSecRouletteTest();
    }

    // the new tariff: earlier offers and a higher balance threshold in calls
    public static boolean isAltCallFlow() {
        return RemoteConfigManager.isNewTariffTest();
    }

    // the free (promo) call between matched users
    public static boolean isFreeCallEnabled() {
        return RemoteConfigManager.isIncomePromoCallEnabled();
    }

    // the roulette panel in calls
    public static boolean isExtendedCallEnabled() {
        return RemoteConfigManager.isRoulettePublishedTest();
    }
}
