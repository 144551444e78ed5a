/*
 * Shows a full-screen prompt asking the user to turn on notifications, and logs each step to
 * analytics tagged with where the screen was opened from. onCreate reads that origin, inflates the
 * layout, and wires the enable button, the close button and an insets listener. The shared source
 * field tags every event. Closing, or a permission result with the handled request code, logs an
 * outcome and finishes the activity.
 */
package com.dalsavel.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.video18.dating.R;

import app.core.FragmentOverlayManager;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import notifications.NotificationPermissions;

import photo.BaseActivity;

public class EnableNotificationsActivity extends BaseActivity {
    /**
     * Default origin tag, replaced by the "from" extra when the launching intent carries one.
     * Every analytics event in this class reuses it.
     */
    private String source = "cold_start";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Passing source as the default keeps "cold_start" when extras exist but lack "from".
            source = extras.getString("from", source);
        }
        AnalyticsTracker.logEventFrom(AnalyticsEvent.PUSH_SCR_SHOWN, source);

        setContentView(R.layout.activity_enable_notifications);

        // Any exception while setting the background image, such as a failed cast, is swallowed so
        // the screen still opens.
        try {
            ((ImageView) findViewById(R.id.notification_bg)).setImageResource(2131231226);
        } catch (Exception e) {
            // do nothing
        }

        findViewById(R.id.btn_enable_notifications).setOnClickListener(this::onEnableClick);
        findViewById(R.id.close_btn).setOnClickListener(this::onCloseClick);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.enable_notification_container), this::applyInsets);
    }

    /**
     * Lifts the enable button above the bottom system bar plus 35dp, and drops the close button
     * below the top bar plus 15dp, both converted by dpToPx. Returning CONSUMED stops the insets
     * from reaching child views.
     */
    private WindowInsetsCompat applyInsets(View v, WindowInsetsCompat windowInsets) {
        Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        View btn = findViewById(R.id.btn_enable_notifications);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) btn.getLayoutParams();
        lp.bottomMargin = insets.bottom + FragmentOverlayManager.dpToPx(EnableNotificationsActivity.this, 35);

        View closeBtn = findViewById(R.id.close_btn);
        ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) closeBtn.getLayoutParams();
        lp2.topMargin = insets.top + FragmentOverlayManager.dpToPx(EnableNotificationsActivity.this, 15);
        return WindowInsetsCompat.CONSUMED;
    }

    private void onEnableClick(View v) {
        enableNotifications();
    }

    private void onCloseClick(View v) {
        AnalyticsTracker.logEventFrom(AnalyticsEvent.PUSH_SCR_CLOSE, source);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only results with request code 8003 are handled. Any other result leaves the screen
        // open.
        if (requestCode == 8003) {
            // An empty grantResults array, as with an interrupted request, counts as cancelled.
            boolean ok = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            AnalyticsTracker.logEventFrom(ok ? AnalyticsEvent.PUSH_SUCCESS : AnalyticsEvent.PUSH_CANCELED, source);
            finish();
        }
    }

    private void enableNotifications() {
        AnalyticsTracker.logEventFrom(AnalyticsEvent.PUSH_ENABLE, source);
        // The native-dialog event is logged only when canRequestPermission reports true. This
        // method itself issues no permission request.
        if (NotificationPermissions.canRequestPermission(this)) {
            AnalyticsTracker.logEventFrom(AnalyticsEvent.PUSH_NATIVE_DIALOG_SHOWN, source);
        }

        // Finishes only when notifications are still reported disabled. If they are enabled, the
        // screen stays open.
        boolean isEnabled = NotificationPermissions.isEnabled(this);
        if (!isEnabled) {
            finish();
        }
    }
}
