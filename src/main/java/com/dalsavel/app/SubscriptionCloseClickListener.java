/*
 * Negative button of the subscription-problem dialog built by SubscriptionChecker; it logs the
 * close event and dismisses the dialog without reading the stored checker.
 */
package com.dalsavel.app;

import android.content.DialogInterface;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

class SubscriptionCloseClickListener implements DialogInterface.OnClickListener {
    final SubscriptionChecker subscriptionChecker;

    SubscriptionCloseClickListener(SubscriptionChecker subscriptionChecker) {
        this.subscriptionChecker = subscriptionChecker;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AnalyticsTracker.logEvent(AnalyticsEvent.SUB_PROBLEM_POPUP_CLOSE);
        dialog.dismiss();
    }
}
