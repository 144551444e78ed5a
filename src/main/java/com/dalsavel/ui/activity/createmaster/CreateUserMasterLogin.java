package com.dalsavel.ui.activity.createmaster;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;

import com.video18.dating.R;
import com.dalsavel.ui.activity.LoginAuthorizationActivity;

import app.core.LinkClickHelper;
import app.ui.binding.PrivacyConsentBinding;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import photo.BaseActivity;

/**
 * First screen on a new device: sign up, after agreeing to the terms in the privacy popup, or log
 * in to an existing account with its login and password.
 */
public class CreateUserMasterLogin extends BaseActivity {

    /**
     * This request code is matched in onActivityResult to close the screen after a log-in.
     */
    private static final int LOGIN_REQUEST = 1;

    private ViewStub privacyStub;
    private PrivacyConsentBinding privacyBinding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.logEvent(AnalyticsEvent.START_SCR_SHOWN);
        setContentView(R.layout.activity_create_user_master_login);

        setupWindow(true, true);

        privacyStub = findViewById(R.id.stub_privacy_popup);
        findViewById(R.id.sign_up_btn).setOnClickListener(this::onSignUpClicked);
        findViewById(R.id.log_in_btn).setOnClickListener(this::onLogInClicked);
    }

    private void onSignUpClicked(View view) {
        AnalyticsTracker.logEvent(AnalyticsEvent.START_SCR_SIGN_UP);
        showPrivacyPopup();
    }

    private void onLogInClicked(View view) {
        AnalyticsTracker.logEvent(AnalyticsEvent.START_SCR_LOG_IN);
        // It is started for a result so that only a successful log-in closes this screen.
        startActivityForResult(new Intent(this, LoginAuthorizationActivity.class), LOGIN_REQUEST);
    }

    /**
     * Consumes taps on the popup background so they do not reach the buttons below.
     */
    private static void onIgnore(View view) {
    }

    private void showPrivacyPopup() {
        AnalyticsTracker.logEvent(AnalyticsEvent.PRIVACY_POPUP_SHOWN);
        // The stub is inflated and wired once; later taps only show the popup again.
        if (privacyBinding == null) {
            // A ViewStub can be inflated only once; a second inflate would throw, which is why the
            // binding is kept.
            privacyBinding = PrivacyConsentBinding.bind(privacyStub.inflate());
            LinkClickHelper.bindLinkClick("terms_url", privacyBinding.showTerms, "start_scr");
            LinkClickHelper.bindLinkClick("privacy_url", privacyBinding.showPrivacy, "start_scr");
            // Taps on the popup background are consumed so the sign-up and log-in buttons behind
            // it do not react.
            privacyBinding.container.setOnClickListener(CreateUserMasterLogin::onIgnore);
            privacyBinding.btnAgree.setOnClickListener(this::onAgreeClicked);
            privacyBinding.btnReject.setOnClickListener(this::onRefuseClicked);
        } else privacyBinding.container.setVisibility(View.VISIBLE);
    }

    private void onAgreeClicked(View view) {
        AnalyticsTracker.logEvent(AnalyticsEvent.PRIVACY_POPUP_AGREED);
        // The popup is hidden first, so coming back from the name step shows the start screen
        // without it.
        privacyBinding.container.setVisibility(View.GONE);
        startActivity(new Intent(this, CreateUserMasterName.class));
    }

    private void onRefuseClicked(View view) {
        AnalyticsTracker.logEvent(AnalyticsEvent.PRIVACY_POPUP_REFUSED);
        privacyBinding.container.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful log-in has already restarted the app from the splash screen.
        if (requestCode == LOGIN_REQUEST && resultCode == RESULT_OK) finish();
    }

    @Override
    public void onBackPressed() {
        // Back closes the privacy popup as a refusal; otherwise it leaves the app.
        if (privacyBinding != null && privacyBinding.container.getVisibility() == View.VISIBLE) {
            // onRefuseClicked does not use its view, so any view can be passed here.
            onRefuseClicked(privacyBinding.btnReject);
        } else super.onBackPressed();
    }
}
