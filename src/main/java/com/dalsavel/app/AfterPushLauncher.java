/*
 * Handles a tap on a plain push notification by reading the push extras and logging analytics with
 * a readable push type. It then either hands the push to the already running home screen or starts
 * the splash screen with the extras copied over. onCreate only checks the global push switch and
 * moves all work onto the shared executor. routePush finishes the activity at the end of both
 * paths.
 */
package com.dalsavel.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.sebbia.app.Application;
import com.dalsavel.ui.activity.SplashActivity;
import com.dalsavel.ui.activity.UserHomeActivity;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

public class AfterPushLauncher extends Activity {

    private static final String TAG = AfterPushLauncher.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When pushes are disabled the activity finishes at once without routing the push.
        if (ChocoApplication.pushDisabled) { finish(); return; }
        // Routing runs on the shared background executor, so onCreate returns at once and the
        // extras are read later through getIntent().
        Application.executorService.execute(this::routePush);
    }

    private void routePush() {
        AnalyticsTracker.logEventSimple(AnalyticsEvent.AFTER_PUSH_LAUNCHER);

        Bundle bundle = this.getIntent().getExtras();
        // These defaults apply when the intent has no extras: no sender, an empty message and type
        // 0, so the push type label becomes "0".
        String senderId = null;
        String msg = "";
        int t = 0;
        boolean isPromoCall = false;
        boolean isNotificationAnswered = false;
        String channelName = null;
        if (bundle != null) {
            Log.i(TAG, "AfterPushLauncher intent extras " + bundle);
            senderId = bundle.getString("sender");
            msg = bundle.getString("msg");
            t = bundle.getInt("type", 0);
            bundle.getString("pid");
            isNotificationAnswered = bundle.getBoolean("answeredbynotification");
            channelName = bundle.getString("channel");
            isPromoCall = bundle.getBoolean("is_promo_call");
        }

        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putInt("type", t);
        analyticsBundle.putBoolean("isNotificationAnswered", isNotificationAnswered);

        Bundle externalBundle = new Bundle();
        String pushType;
        // Numeric push types are mapped to analytics labels. Types 9 and 10 share one label, and
        // any other value, for example 5, is logged as its digits "5".
        switch (t) {
            case 2:
                pushType = "Like";
                break;
            case 8:
                pushType = "Match";
                break;
            case 1:
                pushType = "Message";
                break;
            case 9:
            case 10:
                pushType = "Online_again";
                break;
            case 17:
                pushType = "Video_call";
                break;
            case 20:
                pushType = "View";
                break;
            default:
                pushType = String.valueOf(t);
                break;
        }

        externalBundle.putString("push_type", pushType);
        AnalyticsTracker.logEventToAll(AnalyticsEvent.PUSH_EXTERNAL, externalBundle);

        // The in-app path needs an initialized application, a live home activity and an
        // application status of at least 2. Otherwise the push is routed through the splash
        // screen.
        if (ChocoApplication.getInstance() != null && ChocoApplication.isInitialized()
                && UserHomeActivity.getInstance() != null && ChocoApplication.getInstance().getApplicationStatus() >= 2) {
            UserHomeActivity.getInstance().isStartedFromNotification = true;
            UserHomeActivity.getInstance().callType = t;
            // A null or empty sender becomes 0. Any other value must parse as a long, so
            // non-numeric text throws here and the activity is not finished.
            UserHomeActivity.getInstance().pushSenderId = senderId != null && !senderId.isEmpty() ? Long.parseLong(senderId) : 0L;
            AnalyticsTracker.logEventWithBundle(AnalyticsEvent.AFTER_PUSH_LAUNCHER_IN_APP, analyticsBundle);
            this.finish();
            return;
        }

        Intent intent = new Intent(this, SplashActivity.class);
        // Only SplashActivity is started with NEW_TASK | SINGLE_TOP; this trampoline finishes
        // after starting it.
        intent.putExtra("isStartedFromNotification", true)
                .putExtra("messagetimestamp", System.currentTimeMillis())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Only extras that are present are copied, so the splash screen sees the keys the push
        // carried. The type is always copied, as 0 when absent.
        if (senderId != null) {
            intent.putExtra("sender", senderId);
            Log.i(TAG, "sender " + senderId);
        }
        if (msg != null) {
            intent.putExtra("msg", msg);
            Log.i(TAG, "msg " + msg);
        }
        if (isNotificationAnswered) {
            intent.putExtra("answeredbynotification", isNotificationAnswered);
            Log.i(TAG, "isNotificationAnswered " + isNotificationAnswered);
        }

        if (!TextUtils.isEmpty(channelName)) {
            intent.putExtra("channel", channelName);
            Log.i(TAG, "channel " + channelName);
        }

        if (isPromoCall) {
            intent.putExtra("is_promo_call", true);
        }

        intent.putExtra("type", t);

        // The in-app analytics event is logged on both paths; here it follows the start of the
        // splash screen.
        startActivity(intent);
        AnalyticsTracker.logEventWithBundle(AnalyticsEvent.AFTER_PUSH_LAUNCHER_IN_APP, analyticsBundle);
        this.finish();
    }
}
