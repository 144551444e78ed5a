/*
 * Continues the video-call flow of FullscreenPhotoFragment once camera and microphone are granted.
 * If the rules were already accepted, the call starts at once; otherwise the rules popup is shown
 * from a ViewStub, and VideoCallStarter.callEnabled stays true until the user agrees or rejects.
 * Agreeing stores the accepted flag, so later grants skip the popup, and then starts the call;
 * rejecting only hides the popup.
 */
package app.profile;

import android.view.View;

import com.nabinbhandari.android.permissions.PermissionHandler;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import app.core.AppPreferences;
import app.core.LinkClickHelper;
import app.ui.binding.PrivacyConsentBinding;
import app.navigation.VideoCallStarter;

class PermissionRulesHandler extends PermissionHandler {
    final FullscreenPhotoFragment fragment;

    PermissionRulesHandler(FullscreenPhotoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGranted() {
        fragment.setReadyState(false);

        if (AppPreferences.isRulesShown()) {
            fragment.startVideoCall();
        } else {
            AnalyticsTracker.logEventFrom(AnalyticsEvent.VIDEOCALL_RULES_SHOWN, fragment.source);

            VideoCallStarter.callEnabled = true;

            // A ViewStub has a parent only until it is inflated, so the popup is inflated and
            // wired once and later shown by setting the stub visible.
            if (fragment.binding.stubVideoCallRulesPopup.getParent() != null) {
                final PrivacyConsentBinding rulesBinding = PrivacyConsentBinding.bind(fragment.binding.stubVideoCallRulesPopup.inflate());

                LinkClickHelper.bindLinkClick("terms_url", rulesBinding.showTerms, "match_scr");
                LinkClickHelper.bindLinkClick("privacy_url", rulesBinding.showPrivacy, "match_scr");

                // The container's no-op listener consumes taps so they do not reach the fragment
                // behind the popup.
                rulesBinding.container.setOnClickListener(PermissionRulesHandler::ignoreClick);
                rulesBinding.btnAgree.setOnClickListener(v -> onAgreeClick(rulesBinding, v));
                rulesBinding.btnReject.setOnClickListener(v -> onCloseRulesClick(rulesBinding, v));
            } else {
                fragment.binding.stubVideoCallRulesPopup.setVisibility(View.VISIBLE);
            }

            fragment.setReadyState(false);
        }
    }

    private static void ignoreClick(final View v) {

    }

    private void onAgreeClick(PrivacyConsentBinding rulesBinding, final View v) {
        VideoCallStarter.callEnabled = false;
        // Recording the flag sends the next grant straight to startVideoCall.
        AppPreferences.setRulesShown(true);
        rulesBinding.container.setVisibility(View.GONE);

        fragment.animateEnter = false;

        fragment.startVideoCall();

        AnalyticsTracker.logEventFrom(AnalyticsEvent.VIDEOCALL_RULES_AGREE, fragment.source);
    }

    private void onCloseRulesClick(PrivacyConsentBinding rulesBinding, final View v) {
        VideoCallStarter.callEnabled = false;

        rulesBinding.container.setVisibility(View.GONE);
        fragment.binding.stubVideoCallRulesPopup.setVisibility(View.GONE);

        AnalyticsTracker.logEventFrom(AnalyticsEvent.VIDEOCALL_RULES_CLOSE, fragment.source);
    }

}
