/*
 * Shows a full-screen coin offer during a video call: one default pack with its price, a text
 * countdown and a progress ring. When the countdown ends it closes itself with a back press,
 * unless a purchase is in progress. onCreateView sets the shared static analytics sources and
 * hooks into the activity-scoped BillingViewModel; onDestroyView puts back the values captured at
 * construction. loadOffer polls until billing and the product are ready, then fills the views,
 * builds the pack and the timer, and starts them 250 ms later. Tapping the buy button starts a
 * purchase through the view model.
 */
package app.offers;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModelProvider;

import app.billing.BillingManager;
import app.billing.PriceFormatter;
import app.billing2.BillingViewModel;
import app.core.RemoteConfigManager;
import app.ftf.BindingFragment;
import app.ui.binding.CallOfferBinding;
import app.videocall.VideoCallViewModel;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;

import com.android.billingclient.api.ProductDetails;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;

import model.CoinPack;

public class VideoCallOfferFragment extends BindingFragment<CallOfferBinding> implements OnPackSelectedListener {
    private BillingViewModel viewModel;
    private VideoCallViewModel callViewModel;
    /**
     * Static, so it is shared by every instance; the countdown length and the progress maximum
     * both come from it, and a value passed in the arguments overwrites it for all later offers.
     */
    public static long timeoutMillis = 20000;
    public static String oneMinuteModeKey = "oneMinuteMode";
    /**
     * Seconds shown in the countdown text; set from timeoutMillis in onViewCreated and decremented
     * after each tick.
     */
    private long remainingSeconds;
    /**
     * Set when a purchase starts. It suppresses the close analytics event in shouldShowMenu and
     * makes onResume delay readiness.
     */
    private boolean offerShown = false;

    /**
     * Both static sources are captured at construction and written back in onDestroyView.
     */
    private String savedSource = CoinStoreFragment.sourceScreen;
    private String savedOfferType = CoinStoreFragment.defaultSource;

    public VideoCallOfferFragment() {
        ignoreInsets = true;
        fullBleed = true;
        statusBarColor = Color.TRANSPARENT;
        navBarColor = Color.TRANSPARENT;
        lightStatusBar = false;
        lightNavBar = false;
        enterAnimation = R.anim.slide_down;
    }

    @Override
    public CallOfferBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return CallOfferBinding.inflate(inflater, container, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        AnalyticsTracker.logEvent(AnalyticsEvent.OFFER_ON_VIDEOCALL_SHOWN);
        CoinStoreFragment.sourceScreen = "offer_on_videocall";
        CoinStoreFragment.defaultSource = "offer_bottom";
        viewModel = new ViewModelProvider(getActivity()).get(BillingViewModel.class);
        viewModel.setObserving(true, false);
        // The loading state set here is cleared in shouldShowMenu.
        viewModel.postLoadingState(true);
        viewModel.minutesBalanceLiveData.observe(getViewLifecycleOwner(), this::setCounter);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // The int read from the arguments replaces the static timeout for every instance.
            timeoutMillis = arguments.getInt(oneMinuteModeKey);
        }
        viewModel.reloadBalanceAsync();
        callViewModel = new ViewModelProvider(getActivity()).get(VideoCallViewModel.class);

        return rootView;
    }

    private void setCounter(Integer coins) {
        binding.coinsAmount.setText(String.valueOf(coins));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (autoCloseTimer != null) {
            autoCloseTimer.cancel();
            autoCloseTimer = null;
        }
        viewModel.setObserving(false, false);
        CoinStoreFragment.sourceScreen = savedSource;
        CoinStoreFragment.defaultSource = savedOfferType;
    }

    @Override
    public boolean shouldShowMenu() {
        // Clears the loading state, logs a close event only when no purchase was started, and
        // always returns true.
        if (viewModel != null)
            viewModel.postLoadingState(false);
        if (!offerShown) {
            AnalyticsTracker.logEvent(AnalyticsEvent.OFFER_ON_VIDEOCALL_CLOSE);
        }
        return true;
    }

    private void onBackClicked(View v) {
        getActivity().onBackPressed();
    }

    private static void onNoopClick(View v) {}

    @Override
    public void onResume() {
        super.onResume();
        // After returning from a purchase, readiness is delayed, and offerShown is cleared only
        // 200 ms later rather than at once.
        if (offerShown) {
            setReadyStateDelayed(false, 1000);
            ChocoApplication.mainHandler.postDelayed(this::resetOfferShown, 200);
        }
    }

    private void resetOfferShown() {
        offerShown = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void onOfferClicked(CoinPack coinPack, View v) {
        onPackSelected(coinPack);
    }

    CountDownTimer countdownTimer, autoCloseTimer;

    /**
     * The text countdown and the progress animation both run over timeoutMillis, with the ring
     * falling linearly from full to 0, so they finish together.
     */
    private void startProgressAnimation() {
        countdownTimer.start();
        binding.callOfferCountdownProgress.setProgressWithAnimation(0f, timeoutMillis, new LinearInterpolator());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With the default 20000 ms this gives 20, so the first tick shows "0:20".
        remainingSeconds = timeoutMillis / 1000;
        BillingManager.collectSkuIds();

        loadOffer();

        binding.coinsStoreCloseBtn.setOnClickListener(this::onBackClicked);
        binding.paymentProcessProgress.setOnClickListener(VideoCallOfferFragment::onNoopClick);
    }

    private void loadOffer() {
        // Which default product is offered depends on the remote-config test flag.
        ProductDetails detail = BillingManager.getDefaultProduct(RemoteConfigManager.isSmallChangesTest());
        if (detail == null || BillingManager.billingClient == null || !BillingManager.billingClient.isReady() || !BillingManager.subsLoaded) {
            // Polls every 500 ms until the product exists, the client is ready and subscriptions
            // have loaded; a connection is started only when no client exists.
            ChocoApplication.mainHandler.postDelayed(this::loadOffer, 500);
            if (BillingManager.billingClient == null)
                BillingManager.connect(ChocoApplication.getInstance());
        } else {
            try {
                int amount = BillingManager.getCreditsAmount(detail);
                binding.coinsItemCreditsAmount.setText(String.valueOf(amount));
                // The button text uses the store's formatted price directly, while the pack's
                // price field goes through PriceFormatter.
                binding.coinsItemCreditsPrice.setText(detail.getOneTimePurchaseOfferDetails().getFormattedPrice());
                binding.paymentProcessProgress.setVisibility(View.GONE);
                // The progress ring starts full at timeoutMillis out of timeoutMillis.
                binding.callOfferCountdownProgress.setProgress(timeoutMillis);
                binding.callOfferCountdownProgress.setProgressMax(timeoutMillis);
                CoinPack coinPack = new CoinPack();
                coinPack.coins = amount;
                coinPack.productDetails = detail;
                coinPack.price = PriceFormatter.formatProductPrice(detail);
                coinPack.description = "";

                // The listener captures this particular pack, so each tap starts a purchase of the
                // same product.
                binding.buyCallOfferBtn.setOnClickListener(v -> onOfferClicked(coinPack, v));

                countdownTimer = new CountDownTimer(timeoutMillis, 1000) {
                    @Override
                    public void onFinish() {
                        // While a purchase is running the offer stays open after the countdown
                        // ends.
                        if (viewModel.isPurchaseInProgress()) return;
                        Activity activity = getActivity();
                        if (activity != null && !activity.isFinishing()) {
                            activity.onBackPressed();
                        }
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Below 60 the text is "0:" plus two digits; otherwise it is "1:" plus the
                        // seconds past 60. Examples: 20 shows "0:20" and 75 shows "1:15".
                        binding.offerCountDownTimer.setText(remainingSeconds < 60 ? "0:" + String.format("%02d", remainingSeconds) :
                                "1:" + String.format("%02d", remainingSeconds - 60));
                        remainingSeconds--;
                    }
                };

                // The timer and the animation start 250 ms after the views are filled.
                ChocoApplication.mainHandler.postDelayed(this::startProgressAnimation, 250);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPackSelected(CoinPack pack) {
        // A tap is ignored unless the base fragment reports ready and the pack has product
        // details.
        if (isReady() && pack.productDetails != null) {
            binding.paymentProcessProgress.setVisibility(View.VISIBLE);
            offerShown = true;
            viewModel.startPackPurchase(pack);
            setReadyStateDelayed(false, 2000);
        }
    }

    /**
     * Puts the buy button 24 dp above the bottom inset, because this fragment sets ignoreInsets
     * and draws full-bleed.
     */
    @Override
    public void onInsetsApplied(WindowInsetsCompat insets) {
        ((ViewGroup.MarginLayoutParams) binding.buyCallOfferBtn.getLayoutParams()).bottomMargin = bottomInset + ChocoApplication.getInstance().dpToPx(24);
    }

    /**
     * Nothing to release; the auto-close timer is cleared in onDestroyView.
     */
    @Override
    public void releaseResources() {

    }
}
