/*
 * Reports purchase results back to the SubscriptionFragment that created it. Both outcomes hide
 * that fragment's payment progress view. On success, if the home activity exists and its overlay
 * container has a child, it also clears the shared trial flag and sends the activity a back press.
 */
package app.offers;

import android.view.View;

import com.dalsavel.ui.activity.UserHomeActivity;

import app.ui.binding.BuySubscriptionBinding;

import analytics.ShopAnalytics;

import purchase.PurchaseListener;

class SubscribeCallback implements PurchaseListener {
    /**
     * Held only to reach the fragment's binding when a result arrives.
     */
    final SubscriptionFragment fragment;

    SubscribeCallback(SubscriptionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPurchaseSuccess() {
        ((BuySubscriptionBinding)fragment.binding).paymentProgress.setVisibility(View.GONE);
        if (UserHomeActivity.getInstance() != null && UserHomeActivity.getInstance().overlayContainer.getChildCount() > 0) {
            ShopAnalytics.isTrial = false;
            UserHomeActivity.getInstance().onBackPressed();
        }
    }

    @Override
    public void onPurchaseFailure() {
        ((BuySubscriptionBinding)fragment.binding).paymentProgress.setVisibility(View.GONE);
    }
}
