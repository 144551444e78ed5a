/*
 * Positive button of the subscription-problem dialog built by SubscriptionChecker. It logs the fix
 * event and opens the subscription settings address, built from a string resource with the package
 * name and the first product id of the checker's purchase. It then dismisses the dialog whether or
 * not any app could open the address.
 */
package com.dalsavel.app;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.video18.dating.R;
import com.dalsavel.ui.activity.UserHomeActivity;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

class SubscriptionFixClickListener implements DialogInterface.OnClickListener {
    final SubscriptionChecker subscriptionChecker;

    SubscriptionFixClickListener(SubscriptionChecker subscriptionChecker) {
        this.subscriptionChecker = subscriptionChecker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AnalyticsTracker.logEvent(AnalyticsEvent.SUB_PROBLEM_POPUP_FIX);
        try {
            // With no parsed purchase, the product id argument is an empty string;
            // ActivityNotFoundException is the only exception caught here.
            Uri uri = Uri.parse(subscriptionChecker.application.getString(R.string.str_google_subscription_settings_url, "com.video18.dating", subscriptionChecker.purchase != null ? subscriptionChecker.purchase.getSkus().get(0) : ""));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            UserHomeActivity.getInstance().startActivity(intent);
        } catch (ActivityNotFoundException ex) {
        }
        dialog.dismiss();
    }
}
