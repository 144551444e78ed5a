/*
 * Full-screen promo for the 400-coin pack. It shows the live price, a made-up old price of 1.25
 * times that price (the same markup as the coin store's mode 2), and a countdown text taken from
 * the shared BillingViewModel. While it is open, the home activity's floating coin offer is
 * hidden. The buy button closes this screen and opens the coin store with mode 2 and the stored
 * offer source.
 */
package app.offers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.ProductDetails;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.ui.activity.UserHomeActivity;

import java.util.concurrent.ConcurrentHashMap;

import app.ftf.BindingFragment;
import app.ui.binding.CoinsOfferPromoBinding;

import app.navigation.Navigator;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import app.billing.BillingManager;
import app.billing.PriceFormatter;

import app.billing2.BillingViewModel;

public class SpecialOfferFragment extends BindingFragment<CoinsOfferPromoBinding> {

    {
        // Draws edge to edge under transparent status and navigation bars that use dark icons on a
        // light background.
        fullBleed = true;
        statusBarColor = 0;
        navBarColor = 0;
        lightStatusBar = true;
        lightNavBar = true;
    }

    private BillingViewModel viewModel;
    /**
     * Kept across recreation under the "type" key and passed to the coin store and to analytics.
     */
    private String offerSource;
    /**
     * Once set, it stops shouldShowMenu from logging the close event, so a tap on the buy button
     * does not count as a dismissal.
     */
    private boolean purchaseStarted = false;

    @Override
    public CoinsOfferPromoBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return CoinsOfferPromoBinding.inflate(inflater, container, false);
    }

    public void setOfferSource(String source) {
        offerSource = source;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        AnalyticsTracker.logEvent(AnalyticsEvent.MAIN_SCR_OFFER_EXPAND_SHOWN);
        // Restores only when the key exists, so a value given through setOfferSource before
        // creation is kept otherwise.
        if (savedInstanceState != null && savedInstanceState.containsKey("type")) {
            offerSource = savedInstanceState.getString("type");
        }

        viewModel = new ViewModelProvider(getActivity()).get(BillingViewModel.class);
        // Hides the floating coin offer while this screen shows; onDestroy shows it again.
        UserHomeActivity.getInstance().setCoinOfferVisible(false);

        // Updates both prices whenever the cached in-app product details change, so prices appear
        // once billing data arrives.
        BillingManager.inAppDetailsLive.observe(getViewLifecycleOwner(), new Observer<ConcurrentHashMap<String, ProductDetails>>() {
            @Override
            public void onChanged(ConcurrentHashMap<String, ProductDetails> productDetails) {
                ProductDetails coins400 = productDetails.get(ChocoApplication.getInstance().getString(R.string.buy_credits_400));
                binding.coinsOfferItemPrice.setText(PriceFormatter.formatProductPrice(coins400));
                binding.coinsOfferItemPriceBeforeDiscount.setText(PriceFormatter.formatPrice(BillingManager.getCurrencyCode(coins400), ((float) BillingManager.getPriceMicros(coins400) / 1000000f) * 1.25f));
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checks for null first, since the home activity may already be gone by the time this
        // fragment is destroyed.
        if (UserHomeActivity.getInstance() != null) {
            UserHomeActivity.getInstance().setCoinOfferVisible(true);
        }
    }

    // Lifecycle

    @Override
    public void onResume() {
        super.onResume();
        applyStatusBarStyle();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", offerSource);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        binding.openShopBtn.setOnClickListener(this::onUpgradeClicked);
        binding.closeBtn.setOnClickListener(this::onDismissClicked);

        // The countdown text comes from the activity-scoped view model, not from a timer of its
        // own.
        viewModel.timerTextLiveData.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String timerText) {
                binding.coinsItemOfferCountdown.setText(timerText);
            }
        });
    }

    @Override
    public void onInsetsApplied(WindowInsetsCompat insets) {}

    @Override
    public void releaseResources() {}

    @Override
    public boolean shouldShowMenu() {
        if (!purchaseStarted) {
            AnalyticsTracker.logEvent(AnalyticsEvent.MAIN_SCR_OFFER_EXPAND_CLOSE);
        }
        return true;
    }

    private void onUpgradeClicked(View view) {
        // Does nothing when the home activity is missing; otherwise it closes this screen first
        // and then opens the coin store.
        if (UserHomeActivity.getInstance() == null) return;
        purchaseStarted = true;
        getActivity().onBackPressed();
        Navigator.showBuyCredits(this, 2, offerSource);
    }

    private void onDismissClicked(View view) {
        // Logs the close event together with the offer source, then goes back.
        AnalyticsTracker.logEventFrom(AnalyticsEvent.RATE_APP_SCR_CLOSE, offerSource);
        getActivity().onBackPressed();
    }
}
