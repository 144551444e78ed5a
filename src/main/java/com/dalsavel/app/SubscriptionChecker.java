/*
 * Background check of the VIP subscription, started by ChocoApplication.checkSubscription.
 * doInBackground rebuilds a Purchase from the stored SKU value and fetches billing info from the
 * server. onPostExecute runs on the main thread and reads vip_subscription.googleplay from the
 * result. When the payment state is not 1 and the expiry time has passed, it shows a
 * non-cancelable dialog on the current home activity. SubscriptionCloseClickListener and
 * SubscriptionFixClickListener handle its two buttons and read this task's application and
 * purchase fields.
 */
package com.dalsavel.app;

import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.Purchase;
import com.video18.dating.R;
import com.dalsavel.ui.activity.UserHomeActivity;

import app.core.AppPreferences;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import api.ApiResult;

import org.json.JSONObject;

class SubscriptionChecker extends AsyncTask<String, Void, ApiResult> {
    final ChocoApplication application;
    /**
     * Stays null when the stored value cannot be parsed; the fix button then uses an empty product
     * id.
     */
    Purchase purchase = null;

    SubscriptionChecker(ChocoApplication application) {
        this.application = application;
    }

    @Override
    protected ApiResult doInBackground(String... strings) {
        try {
            // The stored value is passed to Purchase as its JSON text with an empty signature; a
            // parse failure is swallowed.
            purchase = new Purchase(AppPreferences.getSkuId(), "");
            Log.w("TEST", "checkSubscriptionStatus:fetch purchase:" + AppPreferences.getSkuId());
        } catch (Exception ex) {
        }
        return ChocoApplication.getInstance().getDataManager().getBillInfo();
    }

    @Override
    protected void onPostExecute(ApiResult apiResult) {
        super.onPostExecute(apiResult);
        // A failed request shows nothing. A missing vip_subscription or googleplay object ends the
        // check quietly, while a missing paymentState or expiryTimeMillis throws into the catch
        // below.
        if (apiResult.success) {
            timber.log.Timber.tag("TEST").i("checkSubscriptionStatus:" + apiResult.json + " millis:" + System.currentTimeMillis());
            try {
                JSONObject vipSubscription = apiResult.json.optJSONObject("vip_subscription");
                if (vipSubscription == null) {
                    return;
                }
                JSONObject googlePlay = vipSubscription.optJSONObject("googleplay");
                if (googlePlay == null) {
                    return;
                }
                int paymentState = googlePlay.getInt("paymentState");
                long expiryTimeMillis = googlePlay.getLong("expiryTimeMillis");
                timber.log.Timber.tag("TEST").i("paymentState:" + paymentState + " expiryTimeMillis:" + expiryTimeMillis + " System.currentTimeMillis():" + System.currentTimeMillis());
                // Example: payment state 0 with an expiry one hour ago shows the dialog; state 1
                // never does, and no state does while the expiry is still in the future.
                boolean isOK = paymentState == 1;
                if (!isOK && expiryTimeMillis < System.currentTimeMillis()) {

                    UserHomeActivity activity = UserHomeActivity.getInstance();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(UserHomeActivity.getInstance(), R.style.TrialAlertDialogStyle);

                    View spaceView = new View(UserHomeActivity.getInstance());
                    spaceView.setMinimumHeight(application.dpToPx(8));

                    dialogBuilder.setCustomTitle(spaceView).setMessage(Html.fromHtml(application.getString(R.string.str_subscription_err_desc))).setCancelable(false)
                            .setNegativeButton(R.string.str_remove_fake_calls_cancel_button, new SubscriptionCloseClickListener(this))
                            .setPositiveButton(R.string.str_subscription_err_fix_btn, new SubscriptionFixClickListener(this));
                    AlertDialog dialog = dialogBuilder.create();
                    dialog.show();
                    AnalyticsTracker.logEvent(AnalyticsEvent.SUB_PROBLEM_POPUP_SHOWN);


                    // The message view and the buttons exist only after show(), so the styling
                    // comes afterwards.
                    TextView textView = dialog.findViewById(android.R.id.message);
                    if (textView != null) {
                        textView.setText(Html.fromHtml(application.getString(R.string.str_subscription_err_desc)), TextView.BufferType.SPANNABLE);
                        textView.setTextSize(16);
                        textView.setTextColor(0xFF1F1F1F);
                    }
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(0xFF007AFF);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(0xFFF95F5F);
                    dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(false);

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
