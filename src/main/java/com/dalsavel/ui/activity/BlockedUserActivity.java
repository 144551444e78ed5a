/*
 * Shows the blocked-account screen, logs that it was shown, and, based on a remote config flag,
 * either hides the support button or binds it to the "support_url" link with "blocked_scr" as the
 * source.
 */
package com.dalsavel.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.video18.dating.R;

import app.core.LinkClickHelper;
import app.core.RemoteConfigManager;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import photo.BaseActivity;

public class BlockedUserActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_user);
        AnalyticsTracker.logEvent(AnalyticsEvent.BLOCKED_SCR_SHOWN);
        View writeSupportButton = findViewById(R.id.btn_write_support);
        // The flag is read only here, so the button's state is fixed for this creation of the
        // screen.
        if (RemoteConfigManager.isSupportButtonDisabled()) {
            writeSupportButton.setVisibility(View.GONE);
        }
        else {
            LinkClickHelper.bindLinkClick("support_url", writeSupportButton, "blocked_scr");
        }
    }

}
