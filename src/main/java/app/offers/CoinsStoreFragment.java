/*
 * Shows the coin store as a grid of coin packs built from the billing product details, along with
 * the user's coin balance, and starts a purchase when a pack is picked. onCreateView connects to
 * the activity-scoped BillingViewModel: balance updates fill the header and purchase results hide
 * the progress overlay. onViewCreated calls loadOffers. Until billing is ready and all six
 * products are known, loadOffers shows five placeholder packs and reschedules itself every 5 s;
 * after that it shows the real packs with prices and discount text. onDestroyView stops the promo
 * countdown and the pending retry, and restores the shared static sourceScreen captured at
 * construction.
 */
package app.offers;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import app.billing.BillingManager;
import app.billing.PriceFormatter;
import app.billing2.BillingViewModel;
import app.core.AppPreferences;
import app.core.FragmentOverlayManager;
import app.core.OneShotEvent;
import app.ftf.BindingFragment;
import app.ui.binding.BuyCreditsBottomSheetBinding;

import analytics.AnalyticsEvent;
import analytics.ShopAnalytics;

import adapters.CoinStoreAdapter;
import adapters.GridSpacingItemDecoration;

import com.android.billingclient.api.ProductDetails;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.user.User;
import com.dalsavel.ui.activity.UserHomeActivity;

import model.CoinPack;

import time.TimeFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CoinsStoreFragment extends BindingFragment<BuyCreditsBottomSheetBinding> implements OnPackSelectedListener {
    /**
     * Kept across recreation under the "use_bottom_margin" key; when true, onViewCreated gives the
     * list a bottom margin equal to UserHomeActivity.bottomInset.
     */
    private boolean showBottomMargin = true;
    private BillingViewModel viewModel;
    /**
     * Set when a purchase is started, so the next onResume (after the billing flow returns) calls
     * setReadyStateDelayed once and then clears it.
     */
    private boolean offerPending = false;
    /**
     * Captured when the fragment is constructed and written back in onDestroyView, undoing any
     * change to the shared static made while this view existed.
     */
    private String savedSource = CoinStoreFragment.sourceScreen;
    private CoinStoreAdapter adapter;
    /**
     * A single Runnable instance lets removeCallbacks match the one that was posted; a new
     * this::loadOffers reference on each call would be a different object and would never be
     * removed.
     */
    private final Runnable retryLoadOffers = this::loadOffers;

    public CoinsStoreFragment() {
        isEmbedded = true;
    }

    public void setShowBottomMargin(boolean showBottomMargin) { this.showBottomMargin = showBottomMargin; }

    /**
     * Observer of minutesBalanceLiveData; the value is shown through String.valueOf, so a null
     * Integer would appear as the text "null".
     */
    private void setBalance(Integer coins) {
        binding.coinsAmount.setText(String.valueOf(coins));
    }

    /**
     * The event's content is ignored: every purchase result, successful or not, hides the progress
     * overlay.
     */
    private void hideLoading(OneShotEvent oneShotEvent) {
        binding.paymentProgress.setVisibility(View.GONE);
    }

    @Override
    public BuyCreditsBottomSheetBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return BuyCreditsBottomSheetBinding.inflate(inflater, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The bottom-offer source is set before the SHOP_SHOWN event below is logged.
        CoinStoreFragment.defaultSource = ShopAnalytics.offerBottom;
        if (savedInstanceState != null) {
            showBottomMargin = savedInstanceState.getBoolean("use_bottom_margin", showBottomMargin);
        }

        // Scoped to the activity, so this fragment shares one BillingViewModel with other
        // fragments of the same activity.
        viewModel = new ViewModelProvider(getActivity()).get(BillingViewModel.class);

        // Paired with setObserving(false, false) in onDestroyView.
        viewModel.setObserving(true, false);
        viewModel.minutesBalanceLiveData.observe(getViewLifecycleOwner(), this::setBalance);
        viewModel.packPurchaseResultLiveData.observe(getViewLifecycleOwner(), this::hideLoading);

        // The refreshed balance arrives through the minutesBalanceLiveData observer registered
        // above.
        viewModel.reloadBalanceAsync();

        ShopAnalytics.logShopEvent(AnalyticsEvent.SHOP_SHOWN, CoinStoreFragment.sourceScreen, ShopAnalytics.offerBottom, CoinStoreFragment.pendingSource);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the promo countdown keeps its ticks from updating the adapter after the view is
        // gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        // Removes a pending retry so loadOffers cannot run against a destroyed binding.
        ChocoApplication.mainHandler.removeCallbacks(retryLoadOffers);
        viewModel.setObserving(false, false);
        CoinStoreFragment.sourceScreen = savedSource;
    }

    private void onCloseClicked(View v) {
        // Posts a failed result with an empty pack to every observer of
        // packPurchaseResultLiveData, including hideLoading here.
        viewModel.postPackPurchaseResult(false, new CoinPack());
        ShopAnalytics.logShopEvent(AnalyticsEvent.SHOP_CLOSE, CoinStoreFragment.sourceScreen, ShopAnalytics.offerBottom, CoinStoreFragment.pendingSource);
    }

    /**
     * Attached to the progress overlay so that taps on it are consumed and do not reach the views
     * underneath.
     */
    private static void onNoopClick(View v) {}

    @Override
    public void onResume() {
        super.onResume();
        if (offerPending) {
            setReadyStateDelayed(false, 1000);
            offerPending = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("use_bottom_margin", showBottomMargin);
    }

    private void loadOffers() {
        // A new adapter is built on every call, so each retry replaces the previous items
        // completely.
        adapter = new CoinStoreAdapter(this);
        adapter.setColumnCount(2);
        List<CoinPack> packs = new ArrayList<>();

        ConcurrentHashMap<String, ProductDetails> products = BillingManager.productDetails;
        ProductDetails promoPackageDetail = products.get(ChocoApplication.getInstance().getString(R.string.buy_credits_90_promo));
        ProductDetails credits90Detail = products.get(ChocoApplication.getInstance().getString(R.string.buy_credits_90));
        ProductDetails credits400Detail = products.get(ChocoApplication.getInstance().getString(R.string.buy_credits_400));
        ProductDetails credits850Detail = products.get(ChocoApplication.getInstance().getString(R.string.buy_credits_850));
        ProductDetails credits2250Detail = products.get(ChocoApplication.getInstance().getString(R.string.buy_credits_2250));
        ProductDetails credits5400Detail = products.get(ChocoApplication.getInstance().getString(R.string.buy_credits_5400));

        // Real packs are shown only when all six products exist, the client exists and is ready,
        // and subscriptions have loaded; if any one of these is missing, the placeholder path
        // runs.
        if (promoPackageDetail == null || credits90Detail == null || credits400Detail == null || credits850Detail == null
                || credits2250Detail == null || credits5400Detail == null || BillingManager.billingClient == null
                || !BillingManager.billingClient.isReady() || !BillingManager.subsLoaded) {
            // The retry posts to the application handler and is cancelled in onDestroyView.
            ChocoApplication.mainHandler.removeCallbacks(retryLoadOffers);
            // Removing before posting keeps at most one retry queued, even when loadOffers is
            // entered from onViewCreated and from a retry.
            ChocoApplication.mainHandler.postDelayed(retryLoadOffers, 5000);
            // A connection is started only when no client exists; for a client that exists but is
            // not ready, the code just waits for the next retry.
            if (BillingManager.billingClient == null) {
                BillingManager.connect(ChocoApplication.getInstance());
            }
            // Five empty packs fill the same number of slots as the real list below.
            packs.add(new CoinPack());
            packs.add(new CoinPack());
            packs.add(new CoinPack());
            packs.add(new CoinPack());
            packs.add(new CoinPack());
        } else {
            try {
                User currentUser = ChocoApplication.getInstance().getDataManager().getCurrentUser();
                // The promo product takes the first slot only when there is a current user and
                // that user's promoPackageIsAvailable is set.
                boolean isPromo = currentUser != null && currentUser.promoPackageIsAvailable;

                CoinPack coins90 = new CoinPack();
                coins90.coins = 90;
                coins90.iconRes = R.drawable.ic_coins_90;

                // In the promo case the price comes from the promo product and the pre-discount
                // price from the regular 90-coin product, and the countdown is started.
                if (isPromo) {
                    coins90.isSuperDeal = true;
                    coins90.label = getString(R.string.str_coins_store_offer_label_super_deal);
                    coins90.productDetails = promoPackageDetail;
                    coins90.price = PriceFormatter.formatProductPrice(promoPackageDetail);
                    coins90.priceBeforeDiscount = PriceFormatter.formatProductPrice(credits90Detail);
                    startCountdown();
                } else {
                    coins90.label = getString(R.string.str_coins_store_offer_label_basic);
                    coins90.productDetails = credits90Detail;
                    coins90.price = PriceFormatter.formatProductPrice(credits90Detail);
                }

                // Never shown; it always holds the regular 90-coin product, so every discount is
                // measured against the regular price, even when the promo pack is on display.
                CoinPack coins90d = new CoinPack();
                coins90d.coins = 90;
                coins90d.productDetails = credits90Detail;

                CoinPack coins400 = new CoinPack();
                coins400.coins = 400;
                coins400.iconRes = R.drawable.ic_coins_400;
                coins400.label = "";
                coins400.productDetails = credits400Detail;
                coins400.price = PriceFormatter.formatProductPrice(credits400Detail);
                coins400.description = getString(R.string.str_coins_store_offer_description,
                        String.valueOf(computeDiscount(coins90d, coins400)));

                CoinPack coins850 = new CoinPack();
                coins850.coins = 850;
                coins850.iconRes = R.drawable.ic_coins_850;
                coins850.label = "";
                coins850.productDetails = credits850Detail;
                coins850.price = PriceFormatter.formatProductPrice(credits850Detail);
                coins850.description = getString(R.string.str_coins_store_offer_description,
                        String.valueOf(computeDiscount(coins90d, coins850)));

                CoinPack coins2250 = new CoinPack();
                coins2250.coins = 2250;
                coins2250.iconRes = R.drawable.ic_coins_2250;
                coins2250.label = getString(R.string.str_coins_store_offer_label_popular);
                coins2250.productDetails = credits2250Detail;
                coins2250.price = PriceFormatter.formatProductPrice(credits2250Detail);
                coins2250.description = getString(R.string.str_coins_store_offer_description,
                        String.valueOf(computeDiscount(coins90d, coins2250)));

                CoinPack coins5400 = new CoinPack();
                coins5400.coins = 5400;
                coins5400.iconRes = R.drawable.ic_coins_5400;
                coins5400.label = getString(R.string.str_coins_store_offer_label_best_offer);
                coins5400.productDetails = credits5400Detail;
                coins5400.price = PriceFormatter.formatProductPrice(credits5400Detail);
                coins5400.description = getString(R.string.str_coins_store_offer_description,
                        String.valueOf(computeDiscount(coins90d, coins5400)));

                // Display order is 90, 400, 2250, 850, 5400. The 90 pack must stay at index 0,
                // because the countdown updates item 0.
                packs.add(coins90);
                packs.add(coins400);
                packs.add(coins2250);
                packs.add(coins850);
                packs.add(coins5400);

                // Reached only when every pack was built. If any step above throws, the stack
                // trace is printed, the progress stays visible, and the list is set with whatever
                // packs were added before the failure, often none.
                binding.paymentProgress.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        adapter.setItems(packs);
        binding.coinsList.setAdapter(adapter);

        // The layout manager is created anew on each call, together with the adapter.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        binding.coinsList.setLayoutManager(layoutManager);
        // With no item animator, the countdown's notifyItemChanged(0) every second redraws the
        // item without a change animation.
        binding.coinsList.setItemAnimator(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Product IDs are collected before the first loadOffers attempt reads
        // BillingManager.productDetails.
        BillingManager.collectSkuIds();
        loadOffers();

        binding.closeButton.setOnClickListener(this::onCloseClicked);
        binding.paymentProgress.setOnClickListener(CoinsStoreFragment::onNoopClick);

        if (showBottomMargin) {
            ((ViewGroup.MarginLayoutParams) binding.coinsList.getLayoutParams()).bottomMargin = UserHomeActivity.bottomInset;
        }
        // Column width is (screen width − 4 × 12 dp) / 3; the height is that width × 1.3461539 ×
        // 2, plus 48 dp, minus the top bar height. Example: 1080 px wide at 3 px/dp gives (1080 −
        // 144) / 3 = 312, then 312 × 1.3461539 × 2 ≈ 840, plus 144 gives 984 px before the top bar
        // is subtracted.
        binding.coinsList.getLayoutParams().height =
                (int) ((FragmentOverlayManager.getRealDisplayMetrics(getActivity()).widthPixels
                        - FragmentOverlayManager.dpToPx(getActivity(), 12) * 4) / 3 * 1.3461539f * 2.0f
                        + FragmentOverlayManager.dpToPx(getActivity(), 48)) - binding.coinsListTopBar.getHeight();

        // Horizontal spacing is 12 dp and vertical spacing 16 dp over 3 columns, matching the 12
        // dp gaps used in the height calculation.
        binding.coinsList.addItemDecoration(new GridSpacingItemDecoration(ChocoApplication.getInstance().dpToPx(12), ChocoApplication.getInstance().dpToPx(16), 3));
    }

    @Override
    public void onPackSelected(CoinPack pack) {
        // A pick is ignored unless the base fragment reports ready and the pack carries product
        // details.
        if (isReady() && pack.productDetails != null) {
            binding.paymentProgress.setVisibility(View.VISIBLE);
            // Tells onResume that the billing flow was entered.
            offerPending = true;
            viewModel.startPackPurchase(pack);
            setReadyStateDelayed(false, 2000);
        }
    }

    /**
     * Created only on the promo path of loadOffers; cancelled and cleared in onDestroyView.
     */
    CountDownTimer countdownTimer;

    //Start countdown
    private void startCountdown() {
        // The timer runs from now until the stored expiration time and ticks once per second.
        long expirationTime = AppPreferences.getCoinsPromoExpirationTime();

        countdownTimer = new CountDownTimer(TimeFormatter.millisUntil(expirationTime), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks that arrive after the fragment is detached are dropped; otherwise the
                // update is posted to the main handler.
                if (isAdded())
                    ChocoApplication.mainHandler.post(() -> updateCountdownText(expirationTime));
            }

            // Update holder and notify adapter
            private void updateCountdownText(long expiresAtMillis) {
                // Index 0 holds the 90-coin pack because of the order set in loadOffers; the text
                // is recomputed from the fixed expiration time, not from millisUntilFinished.
                adapter.getItem(0).timerText = TimeFormatter.formatTimeLeft(expiresAtMillis);
                adapter.notifyItemChanged(0);
            }

            @Override
            public void onFinish() {
                if (isAdded()) {
                    // At expiry the label is set to all zeros instead of being formatted.
                    adapter.getItem(0).timerText = "00 : 00 : 00";
                    adapter.notifyItemChanged(0);
                }
            }
        };
        countdownTimer.start();
    }

    /**
     * Compares price per coin with the base pack and truncates to an int. Example: base 90 coins
     * at 0.99 gives 0.011 per coin; 400 coins at 2.99 gives 0.007475; the ratio is 0.6795, so 100
     * − 67.95 = 32.05, which becomes 32.
     */
    public int computeDiscount(CoinPack basePack, CoinPack pack) {
        return (int) (100f - ((BillingManager.getPriceMicros(pack.productDetails) / 1000000f / pack.coins) /
                (BillingManager.getPriceMicros(basePack.productDetails) / 1000000f / basePack.coins)) * 100f);
    }

    /**
     * Nothing to release; the timer and the retry are cleared in onDestroyView.
     */
    @Override
    public void releaseResources() {

    }
}
