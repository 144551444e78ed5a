/*
 * Makes a view open a URL, taken from the application's constant dictionary, in an external viewer
 * through an ACTION_VIEW intent, and logs analytics events for the terms, privacy, support and
 * photo constants. bindLinkClick reads the URL once when the listener is attached, and
 * handleLinkClick uses the top fragment's ready flag to ignore repeated taps.
 */
package app.core;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import app.ftf.BaseFragment;

import app.navigation2.FragmentNavigator;

import com.dalsavel.app.ChocoApplication;

public class LinkClickHelper {

    /**
     * If the top fragment is not ready, the click is ignored. Otherwise the fragment is marked not
     * ready before launching, so further taps are dropped until the flag is reset elsewhere. With
     * no top fragment the click always goes ahead.
     */
    private static void handleLinkClick(String constantName, String screen, String url, View linkView, View v) {
        BaseFragment topFragment = FragmentNavigator.getTopFragment();

        if (topFragment != null) {
            if (topFragment.isReady()) {
                topFragment.setReadyState(false);
            } else {
                return;
            }
        }

        if ("terms_url".equals(constantName) || "privacy_url".equals(constantName)) {
            AnalyticsTracker.logEventFrom("terms_url".equals(constantName) ? AnalyticsEvent.TERMS_DOC_OPEN : AnalyticsEvent.PRIVACY_DOC_OPEN, screen);
        }

        if ("support_url".equals(constantName)) {
            AnalyticsTracker.logEventFrom(AnalyticsEvent.TECH_SUPPORT_OPEN_TRY, screen);
        }

        if ("foto_url".equals(constantName)) {
            AnalyticsTracker.logEvent(AnalyticsEvent.REG_STEP_PHOTO_REQ);
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            linkView.getContext().startActivity(intent);

            if ("support_url".equals(constantName)) {
                AnalyticsTracker.logEventFrom(AnalyticsEvent.TECH_SUPPORT_OPEN_SUCCESS, screen);
            }
        } catch (Exception e) {
            AnalyticsTracker.logEventFrom(AnalyticsEvent.TECH_SUPPORT_OPEN_FAILED, screen);
        }
    }

    /**
     * The URL is captured when the listener is attached, so later changes to the dictionary do not
     * affect a view that is already bound. If the dictionary is null or lacks the name, no
     * listener is set.
     */
    public static void bindLinkClick(String constantName, View linkView, String screen) {
        if (ChocoApplication.constantDictionary != null && ChocoApplication.constantDictionary.has(constantName)) {
            String url = ChocoApplication.constantDictionary.optString(constantName);
            linkView.setOnClickListener(v -> handleLinkClick(constantName, screen, url, linkView, v));
        }
    }
}
