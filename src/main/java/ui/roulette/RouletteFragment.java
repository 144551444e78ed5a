/*
 * Runs a video-chat roulette screen. A start tap checks camera and microphone permissions, shows a
 * one-time rules popup, then plays a search animation while the activity-scoped MatchViewModel
 * fills a queue of candidate users. Search results arrive as one-shot events, and
 * handleSearchResult then opens a coin shop bottom sheet, shows the next queued user at once, or
 * starts a TickTimer that shows one after a short random delay. A shown match can be skipped or
 * accepted, and a call starts only when BillingViewModel reports enough balance; otherwise a
 * recharge popup appears. The model's paused flag, countDownTimer and pendingCancel are shared by
 * the search flow and the visibility callbacks, so overlays and child fragments can pause, cancel
 * or resume a search.
 */
package ui.roulette;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.activeandroid.sebbia.app.Application;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.backend.image.ImageLoaderHelper;
import com.dalsavel.data.user.OtherUser;
import com.dalsavel.data.user.User;
import com.dalsavel.ui.activity.UserHomeActivity;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import app.videocall2.VideoCallActiveFragment;

import app.ui.binding.PrivacyConsentBinding;
import app.ui.binding.RouletteFragmentBinding;

import app.core.AppPreferences;
import app.core.LinkClickHelper;
import app.core.OneShotEvent;
import app.core.RemoteConfigManager;
import app.core.FragmentOverlayManager;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;
import analytics.PermissionHelper;
import analytics.ShopAnalytics;

import app.navigation.AppConfig;
import app.navigation.Navigator;
import app.navigation.VideoCallStarter;
import app.navigation2.FragmentNavigator;

import app.feed.UserEventsViewModel;
import app.feed.UserFeedViewModel;

import app.ftf.BaseFragment;
import app.ftf.BindingFragment;

import app.offers.CoinStoreFragment;
import app.offers.CoinsStoreFragment;
import app.offers.SpecialOfferFragment;
import app.offers.SubscriptionFragment;

import app.billing2.BillingViewModel;
import app.dailyreward.DailyRewardFragment;
import app.profile.AppReviewFragment;

import model.CoinPack;
import app.match.MatchViewModel;
import app.timer.TickTimer;
import app.videocall.VideoCallViewModel;

import java.util.ArrayList;
import java.util.Random;

/**
 * Implements FeedListener so that MatchViewModel can call onEmpty and onReady;
 * startSearchAnimation registers this instance through setFeedListener(this) every time a search
 * starts.
 */
public class RouletteFragment extends BindingFragment<RouletteFragmentBinding> implements UserFeedViewModel.FeedListener {
    private MatchViewModel matchViewModel;
    /**
     * Activity-scoped BillingViewModel used for balance checks, balance reloads, purchase flows
     * and purchase results.
     */
    private BillingViewModel callViewModel;
    /**
     * Activity-scoped VideoCallViewModel; it is marked as a roulette call before a call request
     * and is checked for the restricted state on accept.
     */
    private VideoCallViewModel callController;
    /**
     * Static, so it is shared by every instance; it is reset to 0 at the start of each search.
     */
    public static int searchCount;
    private User currentUser;
    private boolean permissionDenied = false;

    /**
     * Delay before the next match is shown. onShopClick pauses it, onChildAttached resumes it,
     * cancelSearch stops it but keeps the reference, and scheduleNextMatch and releaseResources
     * drop it to null.
     */
    private TickTimer countDownTimer;
    private int searchAttempts = 0;
    private OtherUser matchedUser;
    /**
     * Set by onChildAttached when a non-offer child fragment appears; while true, onHiddenChanged
     * resumes the search and shows the next user instead of cancelling. showMatch clears it.
     */
    private boolean pendingCancel;
    /**
     * When true, the next onHiddenChanged call only clears the flag and returns.
     */
    private boolean skipNextResume;
    private boolean rulesAccepted = false;
    /**
     * Records whether the shop was opened for insufficient balance, so the sheet callback and
     * openShop know to show the hint button.
     */
    private boolean openingShop = false;
    /**
     * Used as the analytics source and as the call channel key when the start button is tapped.
     */
    private static String sourceName = "roulette";
    /**
     * Created lazily on the first openShop call, so null means the shop has not been opened yet;
     * onResume, onFragmentShown and shouldShowMenu all check for that.
     */
    BottomSheetBehavior shopSheet;
    CoinsStoreFragment shopFragment;

    /**
     * Sets the BindingFragment display flags: content drawn edge to edge behind the system bars, a
     * translucent dark status bar with light icons, and an opaque light navigation bar with dark
     * icons.
     */
    public RouletteFragment() {
        super();
        useBottomPadding = true;
        fullBleed = true;
        drawBehind = true;
        statusBarColor = 0x7C000000;
        navBarColor = 0xFFFAFAFA;
        lightStatusBar = false;
        lightNavBar = true;
        exitAnimation = true;
    }

    /**
     * Static so that it can be passed as a method reference to the background executor in
     * setRouletteActiveAsync.
     */
    private static void setRouletteActive() {
        ChocoApplication.getInstance().getDataManager().setRouletteActive(true);
    }


    /**
     * Cancels the timer but keeps the reference, so onCloseSearchClick can still see a stopped
     * timer. Pausing the model makes the timer's onFinish and showMatch skip their restart logic
     * until something unpauses it.
     */
    private void cancelSearch() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        matchViewModel.setPaused(true);

        matchViewModel.refreshSearch();
    }

    /**
     * With a null user or a detached fragment it only restarts the search animation. Otherwise it
     * fills the confirm card for the user, and with auto-call enabled it goes straight to the call
     * attempt. In every case it clears the pending-match flag.
     */
    private void showMatch(@Nullable OtherUser user) {
        binding.matchContainer.setVisibility(View.VISIBLE);
        // The start container stays visible only in auto-call mode; otherwise the confirm card
        // replaces it.
        binding.rouletteStartContainer.setVisibility(matchViewModel.isAutoCallEnabled() ? View.VISIBLE : View.GONE);
        matchedUser = user;
        // Clearing this sends later onHiddenChanged calls back to the cancel and reset path.
        pendingCancel = false;
        if (!isAdded() || user == null) {
            // Restarts only for an active search whose animation is hidden; passing false leaves
            // the paused flag as it is.
            if (!matchViewModel.isPaused() && binding.rouletteSearchAnimation.getVisibility() == View.GONE)
                startSearchAnimation(false);
        } else {
            AnalyticsTracker.logEvent(AnalyticsEvent.ROULETTE_CONFIRM_SCR_SHOWN);
            Glide.with(binding.userAvatar.getContext())
                    .load(matchedUser.getSmallAvatarUrl())
                    .placeholder(ImageLoaderHelper.getInstance().getPlaceholderResId(matchedUser))
                    .transform(new CircleCrop())
                    .into(binding.otherUserAvatar);
            Glide.with(binding.otherUserPromoAvatar.getContext())
                    .load(matchedUser.getSmallAvatarUrl())
                    .placeholder(ImageLoaderHelper.getInstance().getPlaceholderResId(matchedUser))
                    .transform(new CircleCrop())
                    .into(binding.otherUserPromoAvatar);
            // The age is added only from 18 up: a user aged 25 shows as the name followed by ",
            // 25", and an age of 0 shows the name alone.
            binding.otherUserName.setText(user.userName + (user.age < 18 ? "" : ", " + user.age));
            binding.otherUserPromoDesc.setText(getString(R.string.str_roulette_recharge_promo_title, user.userName));
            // Listeners are rebound on every match, so each tap acts on the latest matchedUser.
            binding.skipUserBtn.setOnClickListener(this::onNextMatchClick);
            binding.acceptUserBtn.setOnClickListener(this::onAcceptClick);

            // Auto-call skips the accept tap; startVideoCall still checks the balance first.
            if (matchViewModel.isAutoCallEnabled()) {
                startVideoCall();
            }
        }
        matchViewModel.setMatchPending(false);
    }

    /**
     * Back to the start screen; passing true makes hideSearchViews hide the home chrome.
     */
    private void resetView() {
        hideSearchViews(true);
    }

    /**
     * Restores the start screen and stops the search animation. A true argument calls
     * setHomeChromeVisible(false), and false leaves the chrome as it is.
     */
    private void hideSearchViews(boolean showHome) {
        binding.rouletteStartContainer.setVisibility(View.VISIBLE);
        binding.matchContainer.setVisibility(View.GONE);
        binding.backToStartBtn.setVisibility(View.GONE);
        binding.rouletteTitle.setVisibility(View.VISIBLE);
        binding.startOnCamBtn.setVisibility(View.VISIBLE);
        if (showHome)
            setHomeChromeVisible(false);
        binding.rouletteSearchAnimation.clearAnimation();
        binding.rouletteSearchAnimation.setVisibility(View.GONE);
        binding.rouletteSearchDesc.setVisibility(View.GONE);
        // This overrides the GONE set above, so the card ends INVISIBLE and keeps its layout
        // space.
        binding.matchContainer.setVisibility(View.INVISIBLE);
        // Undoes the keep-screen-on flag added by startSearchAnimation; any exception from the
        // window is swallowed.
        try {
            Activity activity = getActivity();
            if (activity != null && activity.getWindow() != null) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * The user observer is tied to the view lifecycle, so it stops when the view is destroyed. The
     * store overlay gets a no-op listener, which makes it clickable so it absorbs taps meant for
     * views behind it.
     */
    private void bindClickListeners() {
        binding.startOnCamBtn.setOnClickListener(this::onStartClick);
        binding.backToStartBtn.setOnClickListener(this::onCloseSearchClick);
        ChocoApplication.getInstance().getDataManager().getUserLiveData().observe(getViewLifecycleOwner(), this::loadUserAvatar);
        binding.buyCreditsFromPromoBtn.setOnClickListener(this::onTryOutClick);
        binding.closeBuyCreditsPromoBtn.setOnClickListener(this::onDismissCoinsPopup);
        binding.storeOverlay.setOnClickListener(RouletteFragment::onEmptyClick);
    }

    /**
     * The first call builds the bottom sheet behaviour, wires its state callback and adds the
     * store as a child fragment. Later calls only log that the shop was shown. Every call expands
     * the sheet, and the dimming overlay appears only when the shop was not opened for
     * insufficient balance.
     */
    @SuppressLint("RestrictedApi")
    private void openShop(boolean fromInsufficientBalance) {
        if (!isAdded())
            return;
        openingShop = fromInsufficientBalance;
        binding.needCoinsContainer.setVisibility(View.GONE);
        if (shopSheet == null) {
            shopSheet = BottomSheetBehavior.from(binding.bottomSheetStoreContainer);
            shopSheet.setHideable(true);
            shopSheet.setExpandedOffset(0);
            // The peek height is 55% of the real display height; on a 2400 px screen that is 1320
            // px. The hint container's bottom margin becomes the peek minus bottomInset, for
            // example 1320 - 48 = 1272, so the hint sits above the peeked sheet.
            shopSheet.setPeekHeight((int) (FragmentOverlayManager.getRealDisplayMetrics(getActivity()).heightPixels * 0.55f));
            ((ViewGroup.MarginLayoutParams) binding.needCoinsContainerInner.getLayoutParams()).bottomMargin = shopSheet.getPeekHeight() - bottomInset;
            shopSheet.setFitToContents(true);
            // Hidden hides the hint and overlay, and hides the home chrome when the start screen
            // is showing. Expanded, dragging or settling shows the chrome, and also the hint when
            // the shop was opened for low balance.
            shopSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        binding.needCoinsContainer.setVisibility(View.GONE);
                        // A start container that is not GONE means the user is back on the start
                        // screen.
                        if (binding.rouletteStartContainer.getVisibility() != View.GONE) {
                            setHomeChromeVisible(false);
                        }
                        binding.storeOverlay.setVisibility(View.GONE);
                    } else if (newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_DRAGGING || newState == BottomSheetBehavior.STATE_SETTLING) {
                        if (openingShop) {
                            showHintButton();
                        }
                        setHomeChromeVisible(true);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });
            try {
                shopFragment = new CoinsStoreFragment();
                // This static source is read again by the analytics call in the else branch below
                // whenever the shop is reopened.
                CoinStoreFragment.sourceScreen = "roulette";
                shopFragment.setShowBottomMargin(false);
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

                // Tagged with the store class's canonical name.
                transaction.add(R.id.bottom_sheet_store_container, shopFragment, CoinsStoreFragment.class.getCanonicalName());
                transaction.commit();
                if (openingShop) {
                    showHintButton();
                }
            } catch (Exception ignored) {
            }

        } else {
            // Reopen path: the store fragment and callback already exist, so only the shown event
            // is logged.
            ShopAnalytics.logShopEvent(AnalyticsEvent.SHOP_SHOWN, CoinStoreFragment.sourceScreen, ShopAnalytics.offerBottom, CoinStoreFragment.pendingSource);
        }
        // Expanding triggers the callback above, which makes the chrome visible.
        shopSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        if (!fromInsufficientBalance) {
            binding.storeOverlay.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The visibility check stops repeated sheet state callbacks from setting the listener again;
     * the binding check covers calls made after the view is gone.
     */
    private void showHintButton() {
        if (isAdded() && binding != null && binding.needCoinsContainer.getVisibility() != View.VISIBLE) {
            binding.needCoinsContainer.setVisibility(View.VISIBLE);
            binding.needCoinsContainer.setOnClickListener(RouletteFragment::onHintClick);
        }
    }


    /**
     * checkRouletteBalance(false, sourceName) decides the path. When it returns false, the
     * recharge popup is shown and no call is made. Otherwise the call is marked as a roulette call
     * and requested for matchedUser, using the activity-scoped UserEventsViewModel.
     */
    private void startVideoCall() {
        AnalyticsTracker.logEventFrom(AnalyticsEvent.VIDEOCALL_OUT_TRY, sourceName);
        if (!callViewModel.checkRouletteBalance(false, sourceName)) {
            binding.rechargePopup.setVisibility(View.VISIBLE);
            AnalyticsTracker.logEvent(AnalyticsEvent.NOT_ENOUGH_COINS_PUP_ROULETTE_SHOWN);
        } else {
            callController.setRouletteCall(true);
            VideoCallStarter.requestVideoCall(matchedUser, callController, new ViewModelProvider(getActivity()).get(UserEventsViewModel.class), callViewModel);
        }
    }

    /**
     * Unlike cancelSearch alone, this also resets the views and refreshes the coin balance.
     */
    private void cancelAndReset() {
        cancelSearch();
        resetView();
        callViewModel.reloadBalanceAsync();
    }

    /**
     * Passing true unpauses the model so new users are requested.
     */
    private void startSearch() {
        AnalyticsTracker.logEvent(AnalyticsEvent.ROULETTE_SEARCH_SCR_SHOWN);
        startSearchAnimation(true);
    }

    /**
     * A true argument unpauses the model; showMatch passes false, which restarts the visuals
     * without changing the paused state. Each call also registers the feed listener and keeps the
     * screen on while searching.
     */
    private void startSearchAnimation(boolean requestUsers) {
        if (requestUsers)
            matchViewModel.setPaused(false);
        // The search screen shows the home chrome; resetView hides it again.
        setHomeChromeVisible(true);
        matchViewModel.refreshSearch();
        binding.backToStartBtn.setVisibility(View.VISIBLE);
        binding.rouletteTitle.setVisibility(View.GONE);
        searchCount = 0;
        binding.startOnCamBtn.setVisibility(View.GONE);
        binding.rouletteSearchAnimation.setVisibility(View.VISIBLE);
        binding.rouletteSearchDesc.setVisibility(View.VISIBLE);
        binding.rouletteSearchAnimation.clearAnimation();
        final Animation myRotation = AnimationUtils.loadAnimation(ChocoApplication.getInstance(), R.anim.roulette_search_anim);
        binding.rouletteSearchAnimation.startAnimation(myRotation);
        // Registers this fragment for onEmpty and onReady callbacks.
        matchViewModel.setFeedListener(this);
        try {
            Activity activity = getActivity();
            if (activity != null && activity.getWindow() != null) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Hides the match card and starts a fresh timer that shows the next queued user when it
     * finishes. The delay is Random.nextInt(3) * 1000, so 0, 1000 or 2000 ms, with one-second
     * ticks that do nothing.
     */
    private void scheduleNextMatch() {
        binding.matchContainer.setVisibility(View.GONE);
        binding.rouletteStartContainer.setVisibility(View.VISIBLE);

        // Dropping the old timer first means only one pending onFinish can call showMatch.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        searchAttempts = 0;

        // The search flow never reads the ticks; only onFinish matters.
        countDownTimer = new TickTimer(new Random().nextInt(3) * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // A search cancelled or paused while the timer ran does not show a user.
                if (matchViewModel.isPaused()) {
                    return;
                }
                // A null poll makes showMatch fall back to the search animation.
                showMatch(pollNextUser());
            }
        };
        countDownTimer.start();
    }

    /**
     * Runs the data manager update on the shared background executor rather than the main thread.
     */
    private void setRouletteActiveAsync() {
        Application.executorService.execute(RouletteFragment::setRouletteActive);
    }

    /**
     * Refreshes the tabs only while this fragment is on top of the navigator.
     */
    public void refreshHomeTabs() {
        if (UserHomeActivity.getInstance() != null && FragmentNavigator.getTopFragment() instanceof RouletteFragment) {
            UserHomeActivity.getInstance().getTabsController().refresh();
        }
    }

    /**
     * The bottom bar of the home activity is toggled only when the offer test is on; otherwise
     * only AppConfig is updated.
     */
    private void setHomeChromeVisible(boolean visible) {
        AppConfig.setVisibility(visible);
        if (RemoteConfigManager.isOfferTest()) {
            UserHomeActivity ui = UserHomeActivity.getInstance();
            if (ui != null) {
                ui.setBottomBarHidden(!visible);
            }
        }
    }

    /**
     * Returns null when the model has no queue; otherwise whatever the queue's poll returns.
     */
    private OtherUser pollNextUser() {
        return matchViewModel.getQueue() != null ? matchViewModel.getQueue().poll() : null;
    }

    /**
     * Posted one second later from onChildAttached in the daily reward test.
     */
    private void sendRegistrationEvent() {
        callViewModel.postSubscriptionSuccess("reg");
    }

    /**
     * The base class inflates the binding and sets rootView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        AnalyticsTracker.logEvent(AnalyticsEvent.ROULETTE_SCR_SHOWN);

        setRouletteActiveAsync();

        return rootView;
    }

    /**
     * Shows the bars again, since the search and shop screens may have hidden them.
     */
    @Override
    public void onDestroyView() {
        AppConfig.setBarVisible(true, true);
        super.onDestroyView();
    }


    /**
     * Branches in order: a pending skip is consumed, and a pending cancel unpauses the model and
     * shows the next user once visible. Otherwise, hiding only cancels the search, while showing
     * also resets the views and reloads the balance. onChildAttached also calls this directly with
     * false.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // The exit animation is used only while the fragment is visible.
        exitAnimation = !hidden;
        if (skipNextResume) {
            skipNextResume = false;
            return;
        }
        if (pendingCancel) {
            matchViewModel.setPaused(false);
            if (!hidden) {
                showMatch(pollNextUser());
            }
        } else {
            if (hidden) {
                cancelSearch();
            } else {
                cancelAndReset();
            }
        }
    }




    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Reloads the balance only when the billing model is not already observing. The bars are shown
     * only when this fragment is on top, the start screen is up (title visible), and the shop
     * sheet is not expanded.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshHomeTabs();
        if (!callViewModel.isObserving())
            callViewModel.reloadBalanceAsync();
        if (FragmentNavigator.getTopFragment() instanceof RouletteFragment && binding.rouletteTitle.getVisibility() == View.VISIBLE) {
            if (shopSheet == null || shopSheet.getState() != BottomSheetBehavior.STATE_EXPANDED)
                AppConfig.setBarVisible(true, true);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The view models come from the activity, so they are shared with other fragments and outlive
     * this view.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        currentUser = ChocoApplication.getInstance().getDataManager().getCurrentUser();
        matchViewModel = new ViewModelProvider(getActivity()).get(MatchViewModel.class);
        callController = new ViewModelProvider(getActivity()).get(VideoCallViewModel.class);


        // Removes child fragments left from an earlier view, committing one transaction per child.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(child);
            transaction.commit();
        }
        ChocoApplication.getInstance().getDataManager().getUserLiveData().observe(getViewLifecycleOwner(), this::bindCurrentUser);
        callViewModel = new ViewModelProvider(getActivity()).get(BillingViewModel.class);
        // The reset is posted before the purchase-result observer below is attached.
        callViewModel.postPackPurchaseReset();


        callViewModel.minutesBalanceLiveData.observe(getViewLifecycleOwner(), this::bindCoinBalance);

        // Purchase results are handled only while this fragment is on top. Either outcome hides
        // the shop sheet and returns to the start screen.
        callViewModel.packPurchaseResultLiveData.observe(getViewLifecycleOwner(), new Observer<OneShotEvent<Pair<Boolean, CoinPack>>>() {
            @Override
            public void onChanged(OneShotEvent<Pair<Boolean, CoinPack>> event) {
                if (!(FragmentNavigator.getTopFragment() instanceof RouletteFragment))
                    return;
                // Returns null when the event has nothing to deliver to this observer, which skips
                // the block.
                Pair<Boolean, CoinPack> pair = event.observe(this);
                if (pair != null) {
                    // first is true on success, and the purchased pack's index becomes the
                    // selected pack.
                    if (pair.first) {
                        callViewModel.setSelectedPackIndex(pair.second.index);
                    } else {
                        int selectedPackIndex = pair.second.index;
                    }
                    if (shopSheet != null) {
                        shopSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                    }
                    cancelSearch();
                    resetView();
                }
            }
        });

        binding.coinsAmount.setOnClickListener(this::onShopClick);
        bindClickListeners();
        // The view always starts on the reset start screen with the home chrome hidden.
        hideSearchViews(true);
        // Shows the cached user's balance until the live data and balance observers update it.
        binding.coinsAmount.setText(currentUser.getFormattedBalance());
        // Search results go to onMatchEvent.
        matchViewModel.searchResultEvent.observe(getViewLifecycleOwner(), this::onMatchEvent);
        // The static flag is cleared before posting, so only the first view that sees it runs the
        // startup flow, 100 ms later on the main handler.
        if (ChocoApplication.showStartupOffers) {
            ChocoApplication.showStartupOffers = false;
            ChocoApplication.mainHandler.postDelayed(this::requestPermissionsIfNeeded, 100);
        }
    }

    @Override
    public RouletteFragmentBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return RouletteFragmentBinding.inflate(inflater, container, false);
    }

    /**
     * Keeps controls clear of the system bars; for example, with a 24 px top inset the coin
     * counter sits 24 px plus 14 dp from the top.
     */
    @Override
    public void onInsetsApplied(WindowInsetsCompat insets) {
        ((ViewGroup.MarginLayoutParams) binding.coinsAmount.getLayoutParams()).topMargin = topInset + ChocoApplication.getInstance().dpToPx(14);
        ((ViewGroup.MarginLayoutParams) binding.backToStartBtn.getLayoutParams()).topMargin = topInset + ChocoApplication.getInstance().dpToPx(10);
        ((ViewGroup.MarginLayoutParams) binding.onCamContainer.getLayoutParams()).bottomMargin = bottomInset;
        ((ViewGroup.MarginLayoutParams) binding.startOnCamBtn.getLayoutParams()).bottomMargin = bottomInset + AppConfig.navigationHeight;
    }

    /**
     * Stops and drops the match timer so that its onFinish cannot run after release.
     */
    @Override
    public void releaseResources() {

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Keeps the cached user current; both this and bindCoinBalance write the counter, and the last
     * update wins.
     */
    private void bindCurrentUser(User currentUser) {
        this.currentUser = currentUser;
        binding.coinsAmount.setText(currentUser.getFormattedBalance());
    }

    /**
     * Formats the balance from the billing model's live data for the coin counter.
     */
    private void bindCoinBalance(Integer minutesBalance) {
        binding.coinsAmount.setText(User.formatCount(minutesBalance));
    }

    /**
     * Pauses the match timer; onChildAttached resumes it when a CoinStoreFragment is attached. The
     * shop is not opened here, only requested by posting an insufficient-balance event to the
     * billing model.
     */
    private void onShopClick(View view) {
        if (countDownTimer != null) {
            countDownTimer.pause();
        }
        ShopAnalytics.logShopEvent(AnalyticsEvent.SHOP_OPEN, sourceName, ShopAnalytics.shopType, null);
        callViewModel.postInsufficientBalance(sourceName);
    }

    /**
     * Acts only while attached and on the search screen (title hidden). A true result stops the
     * search and opens the shop. Otherwise, low balance either shows the next user anyway
     * (15-second test) or resets. Enough balance shows a user at once with auto-call, or after the
     * match timer without it.
     */
    private void handleSearchResult(Boolean timeoutOfferResult) {
        if (isAdded() && binding.rouletteTitle.getVisibility() != View.VISIBLE) {
            if (FragmentNavigator.getTopFragment() instanceof RouletteFragment)
                setHomeChromeVisible(true);
            if (timeoutOfferResult) {
                cancelSearch();
                // false keeps the home chrome as it was set just above.
                hideSearchViews(false);
                CoinStoreFragment.pendingSource = "roulette_after_20s";
                openShop(true);
            } else {
                if (!callViewModel.checkRouletteBalance(false, "")) {
                    if (RemoteConfigManager.isFifteenSecRouletteTest()) {
                        // In this test the match is shown despite low balance; an accept or
                        // auto-call then reaches startVideoCall, which shows the recharge popup.
                        showMatch(pollNextUser());
                    } else {
                        cancelSearch();
                        resetView();
                    }
                } else {
                    if (matchViewModel.isAutoCallEnabled()) {
                        showMatch(pollNextUser());
                    } else {
                        scheduleNextMatch();
                    }
                }
            }
        }
    }

    /**
     * The event yields its value once, so a null means it was already handled. Handling is posted
     * 200 ms later on the main handler.
     */
    private void onMatchEvent(OneShotEvent<Boolean> segmentEvent) {
        exitAnimation = true;
        Boolean timeoutOfferResult = segmentEvent.consume();
        if (timeoutOfferResult != null) {
            ChocoApplication.mainHandler.postDelayed(() -> handleSearchResult(timeoutOfferResult), 200);
        }
    }

    /**
     * A new instance is created for each start tap and passed to the permission request.
     */
    class PermissionCallback extends PermissionHandler {

        @Override
        public void onDenied(Context context, ArrayList<String> deniedPermissions) {
            // The denial is marked as handled here.
            permissionDenied = true;
        }

        /**
         * When the rules were accepted before, the search starts at once. Otherwise the rules stub
         * is inflated on the first show, while getParent() is non-null, and later shows only make
         * it visible again.
         */
        @Override
        public void onGranted() {
            if (AppPreferences.isRulesShown()) {
                animateEnter = false;
                startSearch();
            } else {
                AnalyticsTracker.logEventFrom(AnalyticsEvent.VIDEOCALL_RULES_SHOWN, sourceName);

                // Stays true while the rules popup is open; either button sets it back to false.
                VideoCallStarter.callEnabled = true;
                if (binding.stubVideoCallRulesPopup.getParent() != null) {
                    PrivacyConsentBinding consentBinding = PrivacyConsentBinding.bind(binding.stubVideoCallRulesPopup.inflate());
                    LinkClickHelper.bindLinkClick("terms_url", consentBinding.showTerms, "match_scr");
                    LinkClickHelper.bindLinkClick("privacy_url", consentBinding.showPrivacy, "match_scr");
                    // The container consumes taps so they do not reach the screen behind the
                    // popup.
                    consentBinding.container.setOnClickListener(this::ignoreClick);
                    consentBinding.btnAgree.setOnClickListener(view12 -> onRulesAgree2(consentBinding, view12));
                    consentBinding.btnReject.setOnClickListener(view12 -> onRulesClose2(consentBinding, view12));
                } else {
                    binding.stubVideoCallRulesPopup.setVisibility(View.VISIBLE);
                }
            }
        }

        private void ignoreClick(View v) {

        }

        /**
         * Rejecting hides the popup and leaves the rules unaccepted, so the next start tap shows
         * it again.
         */
        private void onRulesClose2(PrivacyConsentBinding consentBinding, View v) {
            VideoCallStarter.callEnabled = false;

            consentBinding.container.setVisibility(View.GONE);
            binding.stubVideoCallRulesPopup.setVisibility(View.GONE);

            AnalyticsTracker.logEventFrom(AnalyticsEvent.VIDEOCALL_RULES_CLOSE, sourceName);
        }

        /**
         * Accepting stores the flag, so later grants go straight to startSearch.
         */
        private void onRulesAgree2(PrivacyConsentBinding consentBinding, View v) {
            VideoCallStarter.callEnabled = false;

            consentBinding.container.setVisibility(View.GONE);
            AppPreferences.setRulesShown(true);
            animateEnter = false;
            startSearch();
            AnalyticsTracker.logEventFrom(AnalyticsEvent.VIDEOCALL_RULES_AGREE, sourceName);
            rulesAccepted = true;
        }
    }

    /**
     * Runs only when no app review was shown and the user has just registered. Non-star users get
     * the purchase flow, and the registration flag is cleared so this happens once.
     */
    private void requestPermissionsIfNeeded() {
        if (!Navigator.showAppReviewIfNeeded(this, 0) && AppPreferences.isJustRegistered()) {
            if (!ChocoApplication.getInstance().getDataManager().getCurrentUser().isStar)
                callViewModel.purchaseWithPaymentMethod(this, "reg");
            if (!RemoteConfigManager.isOfferTest()) {
                callViewModel.setPurchasePending(true);
            }
            AppPreferences.setJustRegistered(false);
        }
    }

    /**
     * Taps on an invisible skip button are ignored. Otherwise the search rotation restarts and a
     * new match timer is started.
     */
    private void onNextMatchClick(View v) {
        if (v.getVisibility() == View.INVISIBLE)
            return;
        binding.rouletteStartContainer.setVisibility(View.VISIBLE);
        binding.matchContainer.setVisibility(View.GONE);
        binding.rouletteSearchAnimation.clearAnimation();
        final Animation myRotation = AnimationUtils.loadAnimation(ChocoApplication.getInstance(), R.anim.roulette_search_anim);
        binding.rouletteSearchAnimation.startAnimation(myRotation);
        AnalyticsTracker.logEvent(AnalyticsEvent.ROULETTE_CONFIRM_SCR_NEXT);
        scheduleNextMatch();
    }

    /**
     * Ignored when the fragment is not ready or the call controller reports a restricted state.
     */
    private void onAcceptClick(View v) {
        if (!isReady() || callController.isRestricted())
            return;
        AnalyticsTracker.logEvent(AnalyticsEvent.ROULETTE_CONFIRM_SCR_ACCEPT);
        startVideoCall();
    }

    private void onDismissCoinsPopup(View v) {
        binding.rechargePopup.setVisibility(View.GONE);
        AnalyticsTracker.logEvent(AnalyticsEvent.NOT_ENOUGH_COINS_PUP_ROULETTE_CLOSE);
    }

    private static void onEmptyClick(View view) {
    }

    /**
     * Marks the fragment not ready and refreshes the balance before asking for camera and
     * microphone. PermissionCallback then starts the search or shows the rules.
     */
    private void onStartClick(View view) {
        if (!isReady())
            return;
        AnalyticsTracker.logEvent(AnalyticsEvent.ROULETTE_SCR_START);
        setReadyState(false);
        callViewModel.reloadBalanceAsync();
        String[] permissions = {android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO};
        VideoCallActiveFragment.channelKey = sourceName;
        Permissions.check(getActivity(), permissions, null, null, PermissionHelper.requestPermissions(getActivity(), new RouletteFragment.PermissionCallback(), permissions, sourceName));

    }

    /**
     * The extra confirm-close event fires when a timer exists but is not running, for example
     * while a match card is showing after the timer has finished.
     */
    private void onCloseSearchClick(View view) {
        AnalyticsTracker.logEvent(AnalyticsEvent.ROULETTE_SEARCH_SCR_CLOSE);
        if (countDownTimer != null && !countDownTimer.isRunning()) {
            AnalyticsTracker.logEvent(AnalyticsEvent.ROULETTE_CONFIRM_SCR_CLOSE);
        }
        cancelSearch();
        resetView();
    }

    /**
     * Loads the current user's small avatar as a circle, with the user-specific placeholder while
     * it loads.
     */
    private void loadUserAvatar(User user) {
        Glide.with(binding.userAvatar.getContext())
                .load(user.getSmallAvatarUrl())
                .placeholder(ImageLoaderHelper.getInstance().getPlaceholderResId(user))
                .transform(new CircleCrop())
                .into(binding.userAvatar);
    }


    /**
     * Replaces the recharge popup with the store, opened without the hint because
     * fromInsufficientBalance is false, and tags the purchase source.
     */
    private void onTryOutClick(View v) {
        if (!isReady())
            return;
        cancelSearch();
        hideSearchViews(false);
        AnalyticsTracker.logEvent(AnalyticsEvent.NOT_ENOUGH_COINS_PUP_ROULETTE_GET);

        binding.rechargePopup.setVisibility(View.GONE);
        CoinStoreFragment.pendingSource = "roulette_try_out_vc";
        openShop(false);
        setReadyState(false);
    }

    private static void onHintClick(View view) {
    }

    /**
     * With no queued users the search animation keeps running and the start button stays hidden;
     * with users waiting it behaves like onReady.
     */
    @Override
    public void onEmpty() {
        if (matchViewModel.getQueue() == null || matchViewModel.getQueue().size() == 0) {
            binding.matchContainer.setVisibility(View.GONE);
            binding.rouletteSearchAnimation.clearAnimation();
            final Animation myRotation = AnimationUtils.loadAnimation(ChocoApplication.getInstance(), R.anim.roulette_search_anim);
            binding.rouletteSearchAnimation.startAnimation(myRotation);
            binding.startOnCamBtn.setVisibility(View.GONE);
            binding.rouletteSearchAnimation.setVisibility(View.VISIBLE);
            binding.rouletteSearchDesc.setVisibility(View.VISIBLE);
        } else {
            onReady();
        }
    }

    /**
     * The bars are shown only on the start screen while the shop sheet is not expanded; otherwise
     * they are hidden.
     */
    @Override
    public void onFragmentShown() {
        refreshHomeTabs();
        boolean skipRunning = binding.rouletteTitle.getVisibility() == View.VISIBLE && (shopSheet == null || shopSheet.getState() != BottomSheetBehavior.STATE_EXPANDED);
        AppConfig.setBarVisible(skipRunning, true);
    }

    /**
     * The next queued user is shown after the random timer delay.
     */
    @Override
    public void onReady() {
        scheduleNextMatch();
    }

    /**
     * A CoinStoreFragment attached with no cancel pending only resumes the paused timer. An app
     * review runs the post-registration purchase flow. Under the offer test, a subscription or
     * daily reward fragment leads to the coins offer promo. Any other non-offer fragment sets
     * pendingCancel and calls onHiddenChanged(false), which unpauses the model and shows the next
     * user.
     */
    @Override
    public void onChildAttached(BaseFragment fragment) {
        if (pendingCancel || !(fragment instanceof CoinStoreFragment)) {
            if (fragment instanceof AppReviewFragment) {
                if (AppPreferences.isJustRegistered()) {
                    if (!ChocoApplication.getInstance().getDataManager().getCurrentUser().isStar)
                        callViewModel.purchaseWithPaymentMethod(this, "reg");
                    if (!RemoteConfigManager.isOfferTest()) {
                        callViewModel.setPurchasePending(true);
                    }

                    if (RemoteConfigManager.isDailyRewardTest()) {
                        ChocoApplication.mainHandler.postDelayed(this::sendRegistrationEvent, 1000);
                    }

                    AppPreferences.setJustRegistered(false);
                }
                // Keeps the chrome visible when the review appears over an open shop sheet.
                if (shopSheet != null && shopSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    setHomeChromeVisible(true);
                }

            } else if (((!RemoteConfigManager.isDailyRewardTest() && fragment instanceof SubscriptionFragment) || (RemoteConfigManager.isDailyRewardTest() && fragment instanceof DailyRewardFragment))
                    && RemoteConfigManager.isOfferTest()) {
                Navigator.showCoinsOfferPromo(this, "main_scr_offer");
                callViewModel.setPurchasePending(true);
            } else if (!(fragment instanceof SubscriptionFragment || fragment instanceof SpecialOfferFragment || fragment instanceof DailyRewardFragment)) {
                pendingCancel = true;
                onHiddenChanged(false);
            }
        } else if (countDownTimer != null) {
            countDownTimer.resume();
        }
    }

    /**
     * Handles back presses one layer at a time: it closes the recharge popup, then the expanded
     * shop, then the search (through the back button's click). It returns true only when none of
     * these was open.
     */
    @Override
    public boolean shouldShowMenu() {
        if (binding.rechargePopup.getVisibility() == View.VISIBLE) {
            binding.rechargePopup.setVisibility(View.GONE);
            AnalyticsTracker.logEvent(AnalyticsEvent.NOT_ENOUGH_COINS_PUP_ROULETTE_CLOSE);
            return false;
        }
        if (shopSheet != null && shopSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            shopSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            return false;
        }
        if (binding.rouletteSearchAnimation.getVisibility() == View.VISIBLE) {
            binding.backToStartBtn.performClick();
            return false;
        }
        return true;
    }
}
