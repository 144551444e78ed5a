/*
 * Shown while the app has no connection. A background loop polls every 50 ms and closes the screen
 * once the data manager reports a connection, and both retry controls run the same check on
 * demand. Whichever path finishes the activity also clears the static ServerApi.noConnectionShown
 * flag.
 */
package com.dalsavel.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.activeandroid.sebbia.app.Application;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;

import app.api.ServerApi;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import photo.BaseActivity;

public class NoConnectionActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_connection);

		AnalyticsTracker.logEvent(AnalyticsEvent.TAP_TO_RETRY_SHOWN);

        Application.executorService.execute(this::waitForConnection);

        Runnable tryAction = this::checkConnectionAndFinish;

        findViewById(R.id.btn_retry).setOnClickListener(v -> onRetryButtonClick(tryAction, v));

        findViewById(R.id.retry_icon).setOnClickListener(v -> onRetryIconClick(tryAction, v));
    }

    /**
     * Loops until connected and ignores interruptions; only the connected branch logs the
     * automatic-close event and leaves the loop.
     */
    private void waitForConnection() {
        for (;;) {
            try {
                Thread.sleep(50);
            }
            catch (InterruptedException e) { }

            if (ChocoApplication.getInstance().getDataManager().isConnected(false)) {
                finish();
                AnalyticsTracker.logEvent(AnalyticsEvent.TAP_TO_RETRY_CLOSE_AUTO);
                ServerApi.noConnectionShown = false;
                break;
            }
        }
    }

    /**
     * Does nothing while still offline, so the screen stays up.
     */
    private void checkConnectionAndFinish() {
        if (ChocoApplication.getInstance().getDataManager().isConnected(false)) {
            ServerApi.noConnectionShown = false;
            finish();
        }
    }

    /**
     * The two click handlers differ only in the view they are attached to.
     */
    private static void onRetryButtonClick(Runnable tryAction, View v) {
        AnalyticsTracker.logEvent(AnalyticsEvent.TAP_TO_RETRY_REFRESH);
        tryAction.run();
    }

    private static void onRetryIconClick(Runnable tryAction, View v) {
        AnalyticsTracker.logEvent(AnalyticsEvent.TAP_TO_RETRY_REFRESH);
        tryAction.run();
    }
}
