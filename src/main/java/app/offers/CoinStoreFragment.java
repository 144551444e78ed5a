/*
 * Shows the coin store as a two-column grid of coin packs that the user can buy, and shows the
 * current coin balance. It builds the packs from product details cached by BillingManager. Until
 * every product is present and billing is ready, it shows placeholders and retries every second. A
 * purchase starts in the activity-scoped BillingViewModel, and its result comes back through
 * packPurchaseResultLiveData, which refreshes the balance or the offer list. A CountDownTimer
 * keeps the promo countdown on the first grid item up to date until the stored expiration time
 * passes.
 */
package app.offers;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;

import adapters.CoinStoreAdapter;
import adapters.GridSpacingItemDecoration;

import com.activeandroid.sebbia.app.Application;
import com.android.billingclient.api.ProductDetails;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.user.User;

import app.ftf.BindingFragment;
import app.ui.binding.BuyCreditsBinding;

import app.core.AppPreferences;
import app.core.OneShotEvent;

import analytics.AnalyticsEvent;
import analytics.ShopAnalytics;

import app.billing.BillingManager;
import app.billing.PriceFormatter;

import app.billing2.BillingViewModel;

import model.CoinPack;

import time.TimeFormatter;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The adapter is given this fragment as its OnPackSelectedListener, so taps on packs arrive in
 * onPackSelected.
 */
public class CoinStoreFragment extends BindingFragment<BuyCreditsBinding> implements OnPackSelectedListener {
    /**
     * Replaced with a new instance on every loadOffers call; the countdown always writes into
     * whichever adapter is current.
     */
    private CoinStoreAdapter offersAdapter;

    private BillingViewModel viewModel;
    /**
     * Selects the layout: 2 puts the 400 pack first with a timer and a marked-up old price, and
     * blanks most labels and descriptions; any other value lets the 90 pack become a super deal if
     * the user has the promo.
     */
    private int walletMode = 1;

    /**
     * Set when a purchase starts, so that the next onResume, typically after returning from the
     * billing flow, calls setReadyStateDelayed once.
     */
    private boolean refreshPending = false;

    /**
     * Static, so these values are shared by every instance and persist between visits to the
     * store.
     */
    public static String sourceScreen = "my_profile";
    public static String defaultSource = ShopAnalytics.shopType;
    public static String pendingSource = null;

    {
        fullBleed = true;
        lightStatusBar = false;
        lightNavBar = false;
        enterAnimation = R.anim.slide_in_right;
        // Runs on every construction, so each new instance resets the shared defaultSource to the
        // current ShopAnalytics.shopType.
        defaultSource = ShopAnalytics.shopType;
    }

    @Override
    public boolean shouldShowMenu() {
        // Logs the close event each time it is called, with the shared sourceScreen and shop type.
        ShopAnalytics.logShopEvent(AnalyticsEvent.SHOP_CLOSE, sourceScreen, ShopAnalytics.shopType, null);
        return true;
    }

    @Override
    public BuyCreditsBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return BuyCreditsBinding.inflate(inflater, container, false);
    }

    private void showCoinBalance(Integer coins) {
        binding.coinsAmount.setText(String.valueOf(coins));
    }

    @Override
    public void onInsetsApplied(WindowInsetsCompat insets) {
        ViewGroup.MarginLayoutParams actionParams = (ViewGroup.MarginLayoutParams) binding.actionBar.getLayoutParams();
        // Keeps the action bar 10dp below the status-bar inset and lifts the list's bottom edge
        // above the navigation inset.
        actionParams.topMargin = topInset + ChocoApplication.getInstance().dpToPx(10);
        ViewGroup.MarginLayoutParams contentParams = (ViewGroup.MarginLayoutParams) binding.coinsList.getLayoutParams();
        contentParams.bottomMargin = bottomInset;
    }

    @Override
    public void releaseResources() {}

    private void onBackClicked(View view) {
        getActivity().onBackPressed();
    }

    private static void onPromoClicked(View view) {

    }

    private static void onInfoClicked(View view) {

    }

    /**
     * Rebuilds the whole list, adapter and layout manager on each call, so it can safely run from
     * onViewCreated, onResume, the retry loop and after a super deal purchase.
     */
    private void loadOffers() {
        offersAdapter = new CoinStoreAdapter(this);
        ArrayList<CoinPack> data = new ArrayList<>();

        ConcurrentHashMap<String, ProductDetails> products = BillingManager.productDetails;
        ProductDetails coins90Promo = products.get(ChocoApplication.getInstance().getString(R.string.buy_credits_90_promo));
        ProductDetails coins90 = products.get(ChocoApplication.getInstance().getString(R.string.buy_credits_90));
        ProductDetails coins400 = products.get(ChocoApplication.getInstance().getString(R.string.buy_credits_400));
        ProductDetails coins850 = products.get(ChocoApplication.getInstance().getString(R.string.buy_credits_850));
        ProductDetails coins2250 = products.get(ChocoApplication.getInstance().getString(R.string.buy_credits_2250));
        ProductDetails coins5400 = products.get(ChocoApplication.getInstance().getString(R.string.buy_credits_5400));

        // All six products must be cached and the billing client connected, with subscriptions
        // loaded, before real packs are built; if any one is missing, the loading branch runs.
        if (coins90Promo == null || coins90 == null || coins400 == null || coins850 == null || coins2250 == null || coins5400 == null ||
                BillingManager.billingClient == null || !BillingManager.billingClient.isReady() || !BillingManager.subsLoaded) {
            binding.loadingProgress.setVisibility(View.VISIBLE);
            // Retries once a second while the view exists and asks BillingManager to connect, so
            // the grid fills itself once the products arrive.
            ChocoApplication.mainHandler.postDelayed(() -> {
                if (getView() != null) loadOffers();
            }, 1000);
            BillingManager.connect(ChocoApplication.getInstance());

            // Placeholder items while the products load
            data.add(new CoinPack());
            data.add(new CoinPack());
            data.add(new CoinPack());
            data.add(new CoinPack());
            data.add(new CoinPack());
        } else {
            binding.loadingProgress.setVisibility(View.GONE);

            try {
                User me = ChocoApplication.getInstance().getDataManager().getCurrentUser();
                // The super deal and best value layouts exclude each other, because one needs
                // walletMode != 2 and the other needs walletMode == 2.
                boolean showSuperDeal = walletMode != 2 && me != null && me.promoPackageIsAvailable;
                boolean showBestValue = walletMode == 2;

                // Baseline for the savings figures: it always holds the regular 90 product, even
                // when the shown 90 pack uses the promo product.
                CoinPack coins90PackAlt = new CoinPack();

                CoinPack coins90Pack = new CoinPack();
                coins90Pack.coins = 90;
                coins90Pack.iconRes = R.drawable.ic_coins_90;
                if (showSuperDeal) {
                    coins90Pack.isSuperDeal = true;
                    coins90Pack.label = getString(R.string.str_coins_store_offer_label_super_deal);
                    coins90Pack.productDetails = coins90Promo;
                    coins90Pack.price = PriceFormatter.formatProductPrice(coins90Promo);
                    coins90Pack.priceBeforeDiscount = PriceFormatter.formatProductPrice(coins90);
                    coins90Pack.timerText = TimeFormatter.formatTimeLeft(AppPreferences.getCoinsPromoExpirationTime());
                    startCountdown();
                } else {
                    coins90Pack.label = showBestValue ? "" : getString(R.string.str_coins_store_offer_label_basic);
                    coins90Pack.productDetails = coins90;
                    coins90Pack.price = PriceFormatter.formatProductPrice(coins90);
                }
                coins90PackAlt.coins = 90;
                coins90PackAlt.productDetails = coins90;

                CoinPack coins400Pack = new CoinPack();
                coins400Pack.coins = 400;
                coins400Pack.iconRes = R.drawable.ic_coins_400;
                coins400Pack.label = "";
                coins400Pack.productDetails = coins400;
                // The 400 pack gets a savings description in every mode, unlike the larger packs.
                coins400Pack.description = getString(R.string.str_coins_store_offer_description, String
                        .valueOf(calculateSavingPercent(coins90PackAlt, coins400Pack)));

                if (showBestValue) {
                    coins400Pack.price = PriceFormatter.formatProductPrice(coins400);
                    // Shows a made-up original price of 1.25 times the real price, for example
                    // 4.00 becomes 5.00, so the real price reads as 20% off.
                    String originalPrice = PriceFormatter.formatPrice(BillingManager.getCurrencyCode(coins400Pack.productDetails), ((float) BillingManager.getPriceMicros(coins400Pack.productDetails) / 1000000f) * 1.25f);
                    coins400Pack.priceBeforeDiscount = originalPrice;
                    coins400Pack.label = getString(R.string.str_coins_offer_title);
                    coins400Pack.showTimer = true;
                    coins400Pack.timerText = TimeFormatter.formatTimeLeft(AppPreferences.getCoinsPromoExpirationTime());
                    startCountdown();
                } else {
                    coins400Pack.price = PriceFormatter.formatProductPrice(coins400);
                }

                CoinPack coins850Pack = new CoinPack();
                coins850Pack.coins = 850;
                coins850Pack.iconRes = R.drawable.ic_coins_850;
                coins850Pack.label = "";
                coins850Pack.productDetails = coins850;
                coins850Pack.price = PriceFormatter.formatProductPrice(coins850);
                // In mode 2, the descriptions of the 850, 2250 and 5400 packs are blank.
                coins850Pack.description = !showBestValue ? getString(R.string.str_coins_store_offer_description, String.valueOf(calculateSavingPercent(coins90PackAlt, coins850Pack))) : "";

                CoinPack coins2250Pack = new CoinPack();
                coins2250Pack.coins = 2250;
                coins2250Pack.iconRes = R.drawable.ic_coins_2250;
                coins2250Pack.label = !showBestValue ? getString(R.string.str_coins_store_offer_label_popular) : "";
                coins2250Pack.productDetails = coins2250;
                coins2250Pack.price = PriceFormatter.formatProductPrice(coins2250);
                coins2250Pack.description = !showBestValue ? getString(R.string.str_coins_store_offer_description, String.valueOf(calculateSavingPercent(coins90PackAlt, coins2250Pack))) : "";

                CoinPack coins5400Pack = new CoinPack();
                coins5400Pack.coins = 5400;
                coins5400Pack.iconRes = R.drawable.ic_coins_5400;
                coins5400Pack.label = !showBestValue ? getString(R.string.str_coins_store_offer_label_best_offer) : "";
                coins5400Pack.productDetails = coins5400;
                coins5400Pack.price = PriceFormatter.formatProductPrice(coins5400);
                coins5400Pack.description = !showBestValue ? getString(R.string.str_coins_store_offer_description, String.valueOf(calculateSavingPercent(coins90PackAlt, coins5400Pack))) : "";

                // The promo pack always ends up at index 0, where the countdown writes: the 400
                // pack in mode 2, otherwise the 90 pack.
                if (showBestValue) {
                    data.add(coins400Pack);
                    data.add(coins90Pack);
                } else {
                    data.add(coins90Pack);
                    data.add(coins400Pack);
                }
                data.add(coins850Pack);
                data.add(coins2250Pack);
                data.add(coins5400Pack);
                binding.paymentProgress.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        offersAdapter.setItems(data);

        binding.coinsList.setAdapter(offersAdapter);

        // Types 1 and 2 fill one of the two columns, and type 3 spans the full row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = offersAdapter.getItemViewType(position);
                switch (type) {
                    default:
                        return -1;
                    case 1:
                    case 2:
                        return 1;
                    case 3:
                        return 2;
                }
            }
        });

        binding.coinsList.setLayoutManager(layoutManager);
        binding.coinsList.setItemAnimator(null);
    }

    /**
     * Non-null while a countdown runs; at most one timer exists per fragment.
     */
    CountDownTimer countDownTimer;
    private void startCountdown() {
        // Avoids a second timer when loadOffers runs again while a countdown is still running.
        if (countDownTimer != null) {
            return;
        }
        long expirationTime = AppPreferences.getCoinsPromoExpirationTime();
        // The duration is the time left until the stored expiration, and ticks come once per
        // second.
        countDownTimer = new CountDownTimer(TimeFormatter.millisUntil(expirationTime), 1000) {
            private void updateTimerText(long expirationTime) {

                // Skips updates once isAdded() is false, so ticks arriving after the view is gone don't
                // touch the adapter.
                if (!isAdded()) return;

                // Formats against the expiration time read when the timer started, not against the
                // millis passed to onTick.
                String timerString = TimeFormatter.formatTimeLeft(expirationTime);
                offersAdapter.getItem(0).timerText = timerString;
                offersAdapter.notifyItemChanged(0);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick updates only item 0 and redraws just that item.
                ChocoApplication.mainHandler.post(() -> updateTimerText(expirationTime));
            }

            // When the time runs out the timer restarts with a duration read again from the stored
            // expiration time, as long as that time is still ahead.
            @Override
            public void onFinish() {
                cancel();
                // Cleared before the restart check, so the guard in startCountdown lets a new
                // timer start.
                countDownTimer = null;
                if (TimeFormatter.millisUntil(AppPreferences.getCoinsPromoExpirationTime()) > 0) {
                    startCountdown();
                }
            }
        };
        countDownTimer.start();
    }

    // Percent saved per coin compared to the basic pack
    public int calculateSavingPercent(CoinPack basic, CoinPack offer) {
        float basicPrice = (float) BillingManager.getPriceMicros(offer.productDetails) / 1000000f;
        float basicCountCoast = basicPrice / (float) offer.coins;
        float betterPrice = (float) BillingManager.getPriceMicros(basic.productDetails) / 1000000f;
        float betterCountCoast = betterPrice / (float) basic.coins;
        float countSavePercent = basicCountCoast / betterCountCoast * 100.0f;
        // The cast truncates toward zero, so 24.9 becomes 24; an offer that costs more per coin
        // gives a negative value.
        return (int) (100.0f - countSavePercent);
    }

    // Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the wallet mode saved in onSaveInstanceState, so the chosen layout survives recreation.
            walletMode = savedInstanceState.getInt("wallet_mode", walletMode);
        }

        // Scoped to the activity, so other screens share this view model and its purchase state.
        viewModel = new ViewModelProvider(getActivity()).get(BillingViewModel.class);
        // Paired with setObserving(false, false) in onDestroy.
        viewModel.setObserving(true, false);

        viewModel.minutesBalanceLiveData.observe(getViewLifecycleOwner(), this::showCoinBalance);
        viewModel.packPurchaseResultLiveData.observe(getViewLifecycleOwner(), new Observer<OneShotEvent<Pair<Boolean, CoinPack>>>() {
            @Override
            public void onChanged(OneShotEvent<Pair<Boolean, CoinPack>> event) {
                // Only a result that is non-null and whose first value is true counts as a
                // successful purchase.
                Pair<Boolean, CoinPack> result = event.observe(this);
                if (result != null && result.first) {
                    setReadyStateDelayed(false, 1000);
                    viewModel.setSelectedPackIndex(result.second.coins);
                    if (result.second.isSuperDeal) {
                        // After a super deal purchase, the user reloads on a background executor,
                        // then the offers are rebuilt on the main thread, so
                        // promoPackageIsAvailable is read again and the deal can disappear.
                        Application.executorService.execute(() -> {
                            ChocoApplication.getInstance().getDataManager().loadCurrentUser(true);
                            ChocoApplication.mainHandler.post(this::refresh);
                        });
                    } else {
                        viewModel.reloadBalanceAsync();
                    }
                }
                // The payment progress is hidden whatever the result, including failures.
                binding.paymentProgress.setVisibility(View.GONE);
            }

            private void refresh() {
                loadOffers();
            }
        });

        viewModel.reloadBalanceAsync();

        ShopAnalytics.logShopEvent(AnalyticsEvent.SHOP_SHOWN, sourceScreen, ShopAnalytics.shopType, null);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here ends the onFinish restart loop, which could otherwise keep updating the
        // adapter after the fragment is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        viewModel.setObserving(false, false);
    }

    /**
     * Takes effect on the next loadOffers call, so set it before the view is created or before a
     * resume.
     */
    public void setWalletMode(int walletMode) {
        this.walletMode = walletMode;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilding here picks up products or promo state that changed while the store was in the
        // background.
        loadOffers();
        if (refreshPending) {
            setReadyStateDelayed(false, 1000);
            refreshPending = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("wallet_mode", walletMode);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Prepares the product IDs before the first loadOffers call, which looks them up in
        // BillingManager.productDetails.
        BillingManager.collectSkuIds();
        loadOffers();

        binding.closeButton.setOnClickListener(this::onBackClicked);
        binding.paymentProgress.setOnClickListener(CoinStoreFragment::onPromoClicked);
        binding.loadingProgress.setOnClickListener(CoinStoreFragment::onInfoClicked);
        // The decoration uses 6dp and 8dp of spacing in two columns.
        binding.coinsList.addItemDecoration(new GridSpacingItemDecoration(ChocoApplication.getInstance().dpToPx(6), ChocoApplication.getInstance().dpToPx(8), 2));
    }

    @Override
    public void onPackSelected(CoinPack pack) {
        // Ignores taps while the fragment is not ready and on placeholder packs, which have no
        // product details.
        if (!isReady()) {
            return;
        }
        if (pack.productDetails == null) {
            return;
        }
        binding.paymentProgress.setVisibility(View.VISIBLE);
        refreshPending = true;
        viewModel.startPackPurchase(pack);
        // Blocks further taps for a while so one tap cannot start two purchases.
        setReadyStateDelayed(false, 2000);
    }
}
