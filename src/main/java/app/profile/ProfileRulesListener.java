/*
 * Handles the grant of camera and microphone for a profile video call. On the first grant, while
 * the rules-shown preference is false, it logs, sets VideoCallStarter.callEnabled and shows the
 * consent popup from the fragment's ViewStub. Agreeing records the rules as shown and starts the
 * call through ProfileFragment.loadUserExtras. Declining only hides the popup, so it returns next
 * time. Once rules are shown, later grants start the call at once.
 */
package app.profile;

import android.view.View;

import com.nabinbhandari.android.permissions.PermissionHandler;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;
import app.core.AppPreferences;
import app.core.LinkClickHelper;
import app.navigation.VideoCallStarter;
import app.ui.binding.PrivacyConsentBinding;

class ProfileRulesListener extends PermissionHandler {
  final ProfileFragment fragment;

  ProfileRulesListener(ProfileFragment fragment) {
    this.fragment = fragment;
  }

  /**
   * A do-nothing click listener makes the backdrop clickable, so taps on it are consumed instead
   * of reaching views below.
   */
  private static void onIgnore(View v) {}

  private void onAgree(PrivacyConsentBinding binding, View view) {
    VideoCallStarter.callEnabled = false;
    // Marked before starting the call, so the next grant skips the popup.
    AppPreferences.setRulesShown(true);
    binding.container.setVisibility(View.GONE);
    fragment.animateEnter = false;
    ProfileFragment.loadUserExtras(fragment);
    AnalyticsTracker.logEventFrom(AnalyticsEvent.VIDEOCALL_RULES_AGREE,ProfileFragment.getSource(fragment));
  }

  /**
   * Rules are not marked as shown, so the popup appears again on the next grant.
   */
  private void onDecline(PrivacyConsentBinding binding, View view) {
    VideoCallStarter.callEnabled = false;
    binding.container.setVisibility(View.GONE);
    fragment.binding.stubVideoCallRulesPopup.setVisibility(View.GONE);
    AnalyticsTracker.logEventFrom(AnalyticsEvent.VIDEOCALL_RULES_CLOSE,ProfileFragment.getSource(fragment));
  }

  @Override
  public void onGranted() {
    fragment.setReadyState(false);
    if (AppPreferences.isRulesShown()) {
      ProfileFragment.loadUserExtras(fragment);
      return;
    }
    AnalyticsTracker.logEventFrom(AnalyticsEvent.VIDEOCALL_RULES_SHOWN,ProfileFragment.getSource(fragment));
    VideoCallStarter.callEnabled = true;
    // A ViewStub has a parent only until it is inflated, so the popup is inflated and wired once;
    // later grants just make it visible again.
    if (fragment.binding.stubVideoCallRulesPopup.getParent() != null) {
      PrivacyConsentBinding binding =
          PrivacyConsentBinding.bind(fragment.binding.stubVideoCallRulesPopup.inflate());
      LinkClickHelper.bindLinkClick("terms_url",binding.showTerms, "match_scr");
      LinkClickHelper.bindLinkClick("privacy_url",binding.showPrivacy,"match_scr");
      binding.container.setOnClickListener(ProfileRulesListener::onIgnore);
      binding.btnAgree.setOnClickListener(view -> onAgree(binding, view));
      binding.btnReject.setOnClickListener(view -> onDecline(binding, view));
    } else fragment.binding.stubVideoCallRulesPopup.setVisibility(View.VISIBLE);
    fragment.setReadyState(false);
  }
}
