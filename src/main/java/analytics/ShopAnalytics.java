package analytics;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Shop state shared across screens as static fields and read when events are built.
 */
public class ShopAnalytics {
    public static String shopVersion = "ver1";
    public static String shopType = "full";
    public static String offerBottom = "bottom";
    public static String fromScreen = "my_profile";
    public static String subTrialVersion = "sub_trial_version";
    public static boolean isTrial;
    public static boolean isBottom;
    public static int counter;

    private static void sendSplitParam(JSONObject splitJson, String key) {
        Bundle bundle = new Bundle();
        bundle.putString(key, splitJson.optString(key));
        AnalyticsTracker.logEventToAll(AnalyticsEvent.SERVER_SPLIT, bundle);
    }

    /**
     * For "offer_bottom" only "from" and "type" are sent; shop_type and shop_version are left out.
     */
    public static void logShopEvent(AnalyticsEvent event, String fromScreen, String shopType, String value) {
        Bundle bundle = new Bundle();
        bundle.putString("from", fromScreen);

        if (!"offer_bottom".equals(shopType))
            bundle.putString("shop_type", shopType);

        if (!TextUtils.isEmpty(value))
            bundle.putString("type", value);

        if (!"offer_bottom".equals(shopType))
            bundle.putString("shop_version", shopVersion);

        AnalyticsTracker.logEventToAll(event, bundle);
    }

    public static void logSubscriptionEvent(AnalyticsEvent event) {
        logSubscriptionEventWithPack(event, null);
    }

    public static void logSubscriptionEventWithPack(AnalyticsEvent event, String packageId) {
        Bundle bundle = new Bundle();
        bundle.putString("from", fromScreen);
        bundle.putString("sub_type_scr", subTrialVersion);

        if (!TextUtils.isEmpty(packageId))
            bundle.putString("sub_pack", packageId);

        // The key depends on trial and bottom flags, e.g. trial plus bottom gives
        // "sub_trial_bottom_version", always "ver1".
        if (isTrial)
            bundle.putString((isBottom)?"sub_trial_bottom_version":"sub_trial_version", "ver1");
        else
            bundle.putString((isBottom)?"sub_bottom_version":"sub_version", "ver1");
        AnalyticsTracker.logEventToAll(event, bundle);
    }

    /**
     * Braces and spaces are stripped and the text split on commas, so each part must read as one
     * "key":value pair.
     */
    public static void parseAndLogSplits(String splits) {
        try {
            final String[] allStrings = splits.replace("{", "").replace("}", "").replace(" ", "").split(",");

            for (String oneString : allStrings) {
                try {
                    // Square brackets are removed; a part that still fails to parse is skipped and
                    // the rest continue.
                    final JSONObject splitField = new JSONObject("{" + oneString.replace("[", "").replace("]", "") + "}");
                    splitField.keys().forEachRemaining((key) -> sendSplitParam(splitField, key));
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
        }
    }
}
