/*
 * Runs a match screen in three states: a start panel, a search state with a loading stub, and an
 * active view that pairs the device's camera preview with one candidate profile at a time, taken
 * from a fragment-scoped feed queue. Starting asks for camera and microphone access. Each profile
 * then gets an 8.5 second countdown bar, a heart button and a random-delay like timer. A timeout
 * or skip records position 0, a heart click records position 1, and the two like flags together
 * open a match screen. Activity-scoped view models send one-shot events that open chats, settings
 * or video calls, and the navigating and ignoreResume flags decide what onHiddenChanged restores
 * on return.
 */
package app.ftf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.MutableLiveData;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.PlayerView;

import app.billing2.BillingViewModel;
import ui.chat.ChatFragment;
import app.core.AppPreferences;
import app.core.OneShotEvent;
import app.core.RemoteConfigManager;
import app.dailyreward.DailyRewardFragment;
import app.feed.UserEventsViewModel;
import app.feed.UserFeedViewModel;
import app.match.viewmodel.UserActionViewModel;
import chat.ChatViewModel;
import app.navigation.AppConfig;
import app.navigation.Navigator;
import app.navigation.VideoCallStarter;
import app.navigation2.FragmentNavigator;
import app.navigation2.NavigationTag;
import notifications.NotificationPermissions;
import app.offers.CoinStoreFragment;
import app.offers.SpecialOfferFragment;
import app.offers.SubscriptionFragment;
import app.profile.AppReviewFragment;
import app.profile.ReportFragment;
import app.settings.SettingsFragment;
import app.timer.TickTimer;
import app.ui.binding.FragmentOnCamBinding;
import app.videocall.VideoCallViewModel;
import app.videocall2.VideoCallActiveFragment;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;
import analytics.PermissionHelper;
import analytics.ShopAnalytics;

import com.bumptech.glide.Glide;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.user.AbstractUser;
import com.dalsavel.data.user.OtherUser;
import com.dalsavel.data.user.User;
import com.dalsavel.ui.activity.UserHomeActivity;

import java.util.ArrayList;
import java.util.Random;

import com.google.common.util.concurrent.ListenableFuture;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.media3.common.Player;

public class FtfFragment extends BindingFragment<FragmentOnCamBinding> implements UserFeedViewModel.FeedListener {

    /**
     * Sent as the "from" analytics value, as the permission-request tag, and as the source for
     * report and shop screens.
     */
    private static String screenTag = "ftf_scr";

    /**
     * Scoped to this fragment, so its queue, paused flag and loading state go away with it; the
     * view models fetched below come from the activity and are shared with other screens.
     */
    private UserFeedViewModel matchQueue;
    private UserActionViewModel eventsViewModel;
    private UserEventsViewModel matchViewModel;
    /**
     * Its isRestricted check comes before nearly every profile change, playback resume or
     * child-attach reaction, and a true result leaves the screen as it is.
     */
    private VideoCallViewModel restrictionViewModel;

    private ChatViewModel ftfViewModel;

    private BillingViewModel promptViewModel;
    private OtherUser currentPartner;

    /**
     * Set when a permission request is blocked; applyInsetPadding checks it and restarts the
     * search once both camera and audio permission are granted.
     */
    private boolean pendingCameraStart = false;
    /**
     * Per-profile countdown, created by startSearchTimer and started by showProgressBar; cancelled
     * on skip, back, match and release, and paused while report or shop screens open.
     */
    private TickTimer searchTimer;
    /**
     * Created by scheduleLikeTimer, but started only by showLikeHeart when the heart first becomes
     * visible, so the delay counts from when the heart appears.
     */
    private TickTimer likeTimer;
    /**
     * Tick counter posted into progress; with 8500 ms and 85 ms ticks it climbs to about 100
     * before onFinish.
     */
    private int countdownValue = 0;
    /**
     * Set by the like timer's onFinish, while likedByPartner below is set by the user's heart
     * click; loadNextProfile clears both, and both true opens the match screen.
     */
    private boolean liked = false;
    private boolean likedByPartner = false;
    private Camera camera;
    private User currentUser;
    private PlayerView videoView;
    /**
     * Padding added per countdown tick on each side of the bar. For example, a 1080 px wide screen
     * where dpToPx(24) returns 72 gives (1080 - 72) / 2 / 101 ≈ 4.99 px, so tick 50 pads about 249
     * px on each side and the bar shrinks toward the centre.
     */
    private float progressScale = ((float) ChocoApplication.displayMetrics.widthPixels - ChocoApplication.getInstance().dpToPx(24)) / 2f / 101;

    /**
     * Written with postValue from the timer ticks and observed with the view lifecycle, so
     * onProgressChanged runs on the main thread only while the view exists.
     */
    MutableLiveData<Integer> progress = new MutableLiveData<>();

    /**
     * Static count of profiles shown since the last startSearch, sent as the "count" analytics
     * value for each shown profile image.
     */
    public static int profileViewCount;

    /**
     * Sets the base class's layout and system bar flags before any view is created; the status bar
     * colour has an alpha of 0x7C, so it is translucent black.
     */
    public FtfFragment() {
        useBottomPadding = true;
        fullBleed = true;
        drawBehind = true;
        statusBarColor = 0x7C000000;
        navBarColor = 0xfffafafa;
        lightStatusBar = false;
        lightNavBar = true;

    }

    @Override
    public FragmentOnCamBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return FragmentOnCamBinding.inflate(inflater, container, false);
    }

    /**
     * Frees the player and both timers and nulls them; the camera field is only cleared here,
     * while unbinding the preview is left to releaseCamera.
     */
    @Override
    public void releaseResources() {
        if (player != null) {
            player.release();
            player = null;
        }
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }
        if (likeTimer != null) {
            likeTimer.cancel();
            likeTimer = null;
        }
        if (camera != null) {
            camera = null;
        }
    }

    /**
     * The base class inflates the binding and fills rootView; the shown event is logged each time
     * a view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        AnalyticsTracker.logEvent(AnalyticsEvent.FTF_SHOWN);
        return rootView;
    }

    @Override
    public void onDestroy() {
        AppConfig.clearGameFragment();
        super.onDestroy();
    }

    /**
     * Decides what to restore when another screen covers or uncovers this one. ignoreResume lets a
     * single call through without action after an event handler has navigated away. navigating
     * means the user left from inside the flow: hiding then pauses video and unbinds the camera,
     * and showing resumes video, loads the next profile and rebinds. Without navigating, hiding
     * ends the session and showing returns to the start panel.
     */
    @Override
    public void onHiddenChanged(boolean isHidden) {
        UserHomeActivity.getInstance().setCoinOfferVisible(false);
        // While a video call request is running or calls are restricted, nothing is paused or
        // resumed and the flags stay as they are.
        if (VideoCallStarter.isRequestInProgress() || restrictionViewModel.isRestricted()) return;
        if (ignoreResume) {
            ignoreResume = false;
            return;
        }
        if (navigating) {
            // The queue is unpaused on both hide and show in this branch, so a countdown that ends
            // while hidden still advances the queue.
            matchQueue.setPaused(false);
            if (isHidden) {
                if (player != null) {
                    player.pause();
                    videoView.setVisibility(View.GONE);
                }
                releaseCamera();
            } else {
                if (player != null) {
                    player.play();
                    videoView.setVisibility(View.VISIBLE);
                }
                loadNextProfile();
                bindCamera();
            }
        } else if (isHidden) {
            // Hidden outside a navigation: the session is fully stopped so the camera and player
            // are not left running.
            stopCameraSession();
        } else {
            resumeFromBackground();
        }
    }

    // Obtains the camera provider asynchronously and binds the preview once it is ready.
    protected void startCamera() {
        if (camera != null) return;
        if (isAdded() && getActivity() != null) {
            final ListenableFuture cameraProviderHolder;
            cameraProviderHolder = ProcessCameraProvider.getInstance(getActivity());
            // The listener runs on the main executor, so bindCamera can touch views when the
            // provider arrives.
            cameraProviderHolder.addListener(() -> onCameraProviderReady(cameraProviderHolder), ContextCompat.getMainExecutor(getActivity()));
        }
    }

    /**
     * Hides the activity's action bar, but only when this fragment is on top of the navigator
     * stack.
     */
    public void refreshHomeState() {
        if (UserHomeActivity.getInstance() != null && FragmentNavigator.getTopFragment() instanceof FtfFragment) {
            UserHomeActivity.getInstance().getSupportActionBar().hide();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Playback resumes only when this screen is on top and no call request or restriction is
     * active; the coin balance is reloaded unless the billing view model is already observing.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshHomeState();
        if ((FragmentNavigator.getTopFragment() instanceof FtfFragment) && !VideoCallStarter.isRequestInProgress() && !restrictionViewModel.isRestricted()) {
            if (player != null) {
                player.play();
            }
        }
        if (!promptViewModel.isObserving()) {
            promptViewModel.reloadBalanceAsync();
        }
        if (FragmentNavigator.getTopFragment() instanceof FtfFragment) {
            AppConfig.setBarVisible(true, true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before setupStartButtons and the balance text below, which read it.
        currentUser = ChocoApplication.getInstance().getDataManager().getCurrentUser();
        matchQueue = new ViewModelProvider(this).get(UserFeedViewModel.class);
        eventsViewModel = new ViewModelProvider(getActivity()).get(UserActionViewModel.class);
        matchViewModel = new ViewModelProvider(getActivity()).get(UserEventsViewModel.class);
        restrictionViewModel = new ViewModelProvider(getActivity()).get(VideoCallViewModel.class);
        // A user event from the action view model clears that user and advances to the next
        // profile; null values are ignored.
        eventsViewModel.snackbar.observe(getViewLifecycleOwner(), this::onUserCleared);
        matchViewModel.openUserEvents.observe(getViewLifecycleOwner(), this::onMatchPermissionRequest);

        ftfViewModel = new ViewModelProvider(getActivity()).get(ChatViewModel.class);
        matchViewModel.selectUserEvents.observe(getViewLifecycleOwner(), this::onMatchAccepted);
        matchViewModel.highlightUserEvents.observe(getViewLifecycleOwner(), this::onOpenChat);
        matchViewModel.refreshEvents.observe(getViewLifecycleOwner(), this::onOpenSettings);
        matchViewModel.dismissEvents.observe(getViewLifecycleOwner(), this::onNavigateSettings);
        matchViewModel.closeEvents.observe(getViewLifecycleOwner(), this::onFeedEmpty);

        progress.observe(getViewLifecycleOwner(), this::onProgressChanged);
        ChocoApplication.getInstance().getDataManager().getUserLiveData().observe(getViewLifecycleOwner(), this::onUserLoaded);
        promptViewModel = new ViewModelProvider(getActivity()).get(BillingViewModel.class);
        promptViewModel.minutesBalanceLiveData.observe(getViewLifecycleOwner(), this::onCoinsChanged);
        binding.coinsAmount.setOnClickListener(this::onShopClicked);
        // Copies the avatar and photo view sizes into the queue once, after the first layout pass.
        // The listener removes itself in finally, so a failure while reading sizes still
        // unregisters it.
        binding.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    matchQueue.thumbWidth = binding.onCamBackAvatar.getWidth();
                    matchQueue.thumbHeight = binding.onCamBackAvatar.getHeight();
                    matchQueue.maxCount = binding.onCamPhotoLeft.getWidth();
                    matchQueue.pendingCount = binding.onCamPhotoLeft.getHeight();
                } catch (Exception ex) {
                } finally {
                    if (rootView != null) {
                        rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });
        // The player view is built in code and added hidden; resize mode 4 is Media3's zoom mode,
        // which fills the container and crops. If this throws, videoView stays null, and the later
        // null checks leave video off.
        try {
            videoView = new PlayerView(getActivity());
            videoView.setVisibility(View.GONE);
            binding.onCamLeftContainer.addView(videoView);
            videoView.setResizeMode(4);
            videoView.setUseController(false);
        } catch (Exception ex) {}

        setupStartButtons();
        resetVisibility();
        binding.coinsAmount.setText(currentUser.getFormattedBalance());
        // The intro flag is cleared before the post, so the registration prompts are checked once
        // per process, 100 ms after the view is set up.
        if (!RemoteConfigManager.isRoulettePublishedTest() && ChocoApplication.introPending) {
            ChocoApplication.introPending = false;
            ChocoApplication.mainHandler.postDelayed(this::checkRegistrationPrompts, 100);
        }
    }

    /**
     * Pushes the coin label and back button below the top inset and lifts the root layout above
     * the bottom inset plus the app's navigation bar height.
     */
    @Override
    public void onInsetsApplied(WindowInsetsCompat insets) {
        ((ViewGroup.MarginLayoutParams) binding.coinsAmount.getLayoutParams()).topMargin = topInset + ChocoApplication.getInstance().dpToPx(14);
        ((ViewGroup.MarginLayoutParams) binding.backToStartBtn.getLayoutParams()).topMargin = topInset + ChocoApplication.getInstance().dpToPx(10);
        ((ViewGroup.MarginLayoutParams) binding.onCamRootLayout.getLayoutParams()).bottomMargin = bottomInset + AppConfig.navigationHeight;
    }

    /**
     * Also serves as the return point after a blocked permission: if both camera and audio
     * permission are granted by now, the search restarts and the pending flag is cleared.
     */
    @Override
    public void applyInsetPadding() {
        refreshHomeState();
        if (pendingCameraStart) {
            boolean isCameraPermissionGranted = ContextCompat.checkSelfPermission(UserHomeActivity.getInstance(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            boolean isAudioPermissionGranted = ContextCompat.checkSelfPermission(UserHomeActivity.getInstance(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            if (isCameraPermissionGranted && isAudioPermissionGranted) {
                restartSearch();
                pendingCameraStart = false;
            }
        }
    }

    /**
     * Feed callback for a non-empty queue; it shows the next profile.
     */
    @Override
    public void onReady() {
        loadNextProfile();
    }

    /**
     * Runs when a load finishes with nothing to show. A null or empty queue keeps the loading
     * animation and adds a notification prompt; otherwise it behaves like onReady.
     */
    @Override
    public void onEmpty() {
        if (matchQueue.getQueue() == null || matchQueue.getQueue().size() == 0) {
            binding.onCamContainer.setVisibility(View.GONE);
            if (!binding.onCamLoadingHeart.isAnimating()) {
                binding.onCamLoadingHeart.playAnimation();
            }
            binding.onCamStartContainer.setVisibility(View.GONE);
            binding.onCamLoadingStubContainer.setVisibility(View.VISIBLE);
            binding.enableNotificationDesc.setVisibility(View.VISIBLE);
            boolean notificationsEnabled = NotificationPermissions.areEnabled(getActivity());
            boolean notificationsBlocked = NotificationPermissions.isBlocked(getActivity());
            // The button is hidden only when both checks return true; any other combination shows
            // it.
            if (!notificationsEnabled || !notificationsBlocked) {
                binding.enableNotificationBtn.setVisibility(View.VISIBLE);
                setupNotificationButton();
            }
            AnalyticsTracker.logEvent(AnalyticsEvent.FTF_EMPTY_SHOWN);
        } else {
            onReady();
        }
    }

    /**
     * Back handling: in the search or active state the back-to-start button is clicked for the
     * user and the menu is suppressed; on the start panel the menu is allowed.
     */
    @Override
    public boolean shouldShowMenu() {
        if (binding.backToStartBtn.getVisibility() == View.VISIBLE) {
            binding.backToStartBtn.performClick();
            return false;
        }
        return true;
    }

    /**
     * Safe to call repeatedly; callers rely on it leaving player null so startVideoPreview will
     * build a fresh one.
     */
    public void releasePlayer() {
        if (player == null) return;
        player.release();
        player = null;
    }

    /**
     * Reacts to child screens opened over this one. Report screens, and coin store screens opened
     * outside a navigation, resume the timers paused by onReportClicked or onShopClicked. A review
     * screen just after registration triggers the purchase prompts once. Offer screens covered by
     * the offer test show a coin offer. Any other child marks navigating and replays the show path
     * of onHiddenChanged.
     */
    @Override
    public void onChildAttached(BaseFragment childFragment) {
        if (VideoCallStarter.isRequestInProgress() || restrictionViewModel.isRestricted())
            return;
        if (childFragment instanceof ReportFragment || (!navigating && childFragment instanceof CoinStoreFragment)) {
            if (searchTimer != null) {
                searchTimer.resume();
            }
            if (likeTimer != null) {
                likeTimer.resume();
            }
            return;
        }

        // The just-registered flag is cleared at the end, so this branch runs once; the reward
        // prompt is posted 1 s later only under the daily reward test.
        if (AppPreferences.isJustRegistered() && childFragment instanceof AppReviewFragment) {
            if (!ChocoApplication.getInstance().getDataManager().getCurrentUser().isStar) {
                promptViewModel.purchaseWithPaymentMethod(this, "reg");
            }
            if (!RemoteConfigManager.isOfferTest()) {
                promptViewModel.setPurchasePending(true);
            }
            if (RemoteConfigManager.isDailyRewardTest()) {
                ChocoApplication.mainHandler.postDelayed(this::showRegPrompt, 1000);
            }
            AppPreferences.setJustRegistered(false);
            return;
        }
        // With the daily reward test off, a SubscriptionFragment qualifies; with it on, a
        // DailyRewardFragment does. In both cases the offer test must also be on.
        if (((!RemoteConfigManager.isDailyRewardTest() && (childFragment instanceof SubscriptionFragment)) || (RemoteConfigManager.isDailyRewardTest() && (childFragment instanceof DailyRewardFragment))) && RemoteConfigManager.isOfferTest()) {
            Navigator.showCoinsOfferPromo(this, "main_scr_offer");
            promptViewModel.setPurchasePending(true);
            return;
        }
        // Subscription, special offer and daily reward screens do not count as navigation, so they
        // leave the profile and camera as they are.
        if (!(childFragment instanceof SubscriptionFragment) && !(childFragment instanceof SpecialOfferFragment) && !(childFragment instanceof DailyRewardFragment)) {
            navigating = true;
            onHiddenChanged(false);
        }
    }

    /**
     * Full stop for a hidden screen: ends the countdown and video, pauses and resets the queue,
     * and hides and unbinds the camera preview.
     */
    private void stopCameraSession() {
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        releasePlayer();
        matchQueue.setPaused(true);
        matchQueue.resetLoading();
        binding.cameraSurface.setVisibility(View.GONE);
        releaseCamera();
    }

    private void setupNotificationButton() {
        binding.enableNotificationBtn.setOnClickListener(this::onBlockClicked);
    }

    private boolean navigating;

    private boolean ignoreResume;

    private void setupStartButtons() {
        // A "M" sexId puts the man icon on the left and the woman icon on the right, both mirrored
        // by 180 degrees; any other value, including null, swaps them and leaves them unmirrored.
        binding.startLeftIcon.setImageResource("M".equals(currentUser.sexId) ? R.drawable.ic_on_cam_start_man : R.drawable.ic_on_cam_start_women);
        binding.startLeftIcon.setRotationY("M".equals(currentUser.sexId) ? 180 : 0);
        binding.startRightIcon.setImageResource("M".equals(currentUser.sexId) ? R.drawable.ic_on_cam_start_women : R.drawable.ic_on_cam_start_man);
        binding.startRightIcon.setRotationY("M".equals(currentUser.sexId) ? 180 : 0);
        binding.startOnCamBtn.setOnClickListener(this::onStartCamClicked);
        binding.backToStartBtn.setOnClickListener(this::onBackToStartClicked);
    }

    /**
     * Callback for the start button's camera and audio request. Blocked sets pendingCameraStart so
     * applyInsetPadding can retry later; granted logs the start and begins searching.
     */
    class CameraPermissionCallback extends PermissionHandler {
        @Override
        public boolean onBlocked(Context context, ArrayList<String> deniedPermissions) {
            pendingCameraStart = true;
            return true;
        }

        @Override
        public void onGranted() {
            AnalyticsTracker.logEvent(AnalyticsEvent.FTF_START);
            restartSearch();
        }
    }

    /**
     * Does nothing until onCameraProviderReady has stored the provider. The preview use case is
     * created once and wired to the surface, and a second call returns early while it is still
     * bound. Lens facing 0 is CameraX's front lens. A failed bind is swallowed, and the surface is
     * still shown 400 ms later.
     */
    private void bindCamera() {
        if (cameraProvider == null) return;
        if (previewUseCase == null) {
            previewUseCase = new Preview.Builder().build();
            previewUseCase.setSurfaceProvider(binding.cameraSurface.getSurfaceProvider());
        } else if (cameraProvider.isBound(previewUseCase)) {
            return;
        }
        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(0)
                .build();

        try {
            cameraProvider.bindToLifecycle(this, cameraSelector, previewUseCase);
        } catch (IllegalArgumentException ex) {
        }
        ChocoApplication.mainHandler.postDelayed(this::showCameraSurface, 400);
    }

    /**
     * Runs from a delayed post, so binding may already be gone.
     */
    private void showCameraSurface() {
        if (binding != null) {
            binding.cameraSurface.setVisibility(View.VISIBLE);
        }
    }

    private void hideCameraSurface() {
        if (binding != null) {
            binding.cameraSurface.setVisibility(View.GONE);
        }
    }

    /**
     * Needs searchTimer to exist: loadNextProfile calls startSearchTimer before any path that ends
     * here.
     */
    private void showProgressBar() {
        binding.timeBarContainer.setVisibility(View.VISIBLE);
        searchTimer.start();
    }

    /**
     * Posted with a delay from onProfileShown, so it checks the binding; it stops the loading
     * heart and reveals the profile area.
     */
    private void showActiveView() {
        if (binding == null) return;
        binding.onCamLoadingHeart.pauseAnimation();
        binding.onCamLoadingStubContainer.setVisibility(View.GONE);
        binding.onCamContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Return from a plain hide: unpauses the queue, shows the start panel again, reloads the
     * balance and rebinds the camera.
     */
    private void resumeFromBackground() {
        matchQueue.setPaused(false);
        resetVisibility();
        binding.cameraSurface.setVisibility(View.VISIBLE);
        promptViewModel.reloadBalanceAsync();
        bindCamera();
    }

    /**
     * Builds a new player only when none exists, which loadNextProfile ensures by releasing the
     * old one first. Video is muted, looped and starts when ready. The heart and its like timer
     * start at once, while the countdown starts when playback reaches the ready state. Any
     * exception leaves the profile without video.
     */
    private void startVideoPreview(PlayerView videoView, String streamUrl) {
        try {
            if (player == null && videoView != null) {
                player = new ExoPlayer.Builder(videoView.getContext()).build();
                androidx.media3.datasource.DefaultDataSourceFactory factory = new androidx.media3.datasource.DefaultDataSourceFactory(getActivity());
                androidx.media3.common.MediaItem mediaItem = androidx.media3.common.MediaItem.fromUri(Uri.parse(streamUrl));
                ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(factory).createMediaSource(mediaItem);
                player.setPlayWhenReady(true);
                player.setMediaSource(videoSource);
                // Repeat mode 2 is Media3's repeat-all, so a single clip keeps looping.
                player.setRepeatMode(2);
                player.setVolume(0);
                player.prepare();
                player.play();
                videoView.setPlayer(player);
                showLikeHeart();
                player.addListener(new Player.Listener() {
                    @Override
                    public void onIsPlayingChanged(boolean isPlaying) {
                    }

                    @Override
                    public void onPlaybackStateChanged(int playbackState) {
                        Player.Listener.super.onPlaybackStateChanged(playbackState);
                        // 3 is the ready state of the player
                        if (playbackState == 3) {
                            if (videoView != null) {
                                videoView.setVisibility(View.VISIBLE);
                                binding.onCamLoaderProgressLeft.setVisibility(View.GONE);
                                showProgressBar();
                            }
                        }
                    }
                });
                onProfileShown();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Switches from the loading stub to the active view only when the view is still in its initial
     * state (container INVISIBLE from resetVisibility, or the stub showing), so later profiles log
     * no extra shown events.
     */
    private void onProfileShown() {
        if (binding.onCamContainer.getVisibility() == View.INVISIBLE || binding.onCamLoadingStubContainer.getVisibility() == View.VISIBLE) {
            AnalyticsTracker.logEvent(AnalyticsEvent.FTF_ACTIVE_SHOWN);
            ChocoApplication.mainHandler.postDelayed(this::showActiveView, 100);
        }
    }

    /**
     * Unbinds only this screen's preview when it exists and otherwise unbinds all. The surface is
     * hidden through a post so it runs after the unbind.
     */
    private void releaseCamera() {
        // Without a provider nothing was bound, so there is nothing to unbind.
        if (cameraProvider == null) return;
        if (previewUseCase != null) {
            cameraProvider.unbind(previewUseCase);
        } else {
            cameraProvider.unbindAll();
        }
        ChocoApplication.mainHandler.post(this::hideCameraSurface);
    }

    private void restartSearch() {
        startSearch(true);
    }

    /**
     * resume true unpauses the queue; loadNextProfile passes false when the queue runs dry, so a
     * paused queue stays paused. The view count restarts, the back button and loading stub appear,
     * a load is scheduled, and the screen is kept on until resetVisibility clears the flag.
     */
    private void startSearch(boolean resume) {
        if (resume) {
            matchQueue.setPaused(false);
        }
        matchQueue.resetLoading();
        binding.backToStartBtn.setVisibility(View.VISIBLE);
        profileViewCount = 0;
        binding.skipUserBtn.setVisibility(View.INVISIBLE);
        binding.onCamStartContainer.setVisibility(View.GONE);
        binding.onCamLoadingStubContainer.setVisibility(View.VISIBLE);
        if (!binding.onCamLoadingHeart.isAnimating()) {
            binding.onCamLoadingHeart.playAnimation();
        }

        AnalyticsTracker.logEvent(AnalyticsEvent.FTF_SEARCH_SHOWN);
        matchQueue.scheduleLoad(this);
        if (UserHomeActivity.getInstance() != null) {
            UserHomeActivity.getInstance().setCoinOfferVisible(false);
        }
        try {
            Activity activity = getActivity();
            if (activity != null && activity.getWindow() != null) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception ex) {}
    }

    /**
     * Start panel state: hides search and profile views, shows the coin offer, hides video and
     * lets the screen turn off again.
     */
    private void resetVisibility() {
        binding.onCamStartContainer.setVisibility(View.VISIBLE);
        binding.backToStartBtn.setVisibility(View.GONE);
        binding.onCamStartContainer.setVisibility(View.VISIBLE);
        binding.onCamLoadingStubContainer.setVisibility(View.GONE);
        binding.onCamContainer.setVisibility(View.INVISIBLE);
        UserHomeActivity.getInstance().setCoinOfferVisible(true);
        if (videoView != null) {
            videoView.setVisibility(View.GONE);
        }
        try {
            Activity activity = getActivity();
            if (activity != null && activity.getWindow() != null) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception ex) {}
    }

    // Counts down how long the current profile stays on screen before the next one is shown.
    private void startSearchTimer() {
        // The old timer is cancelled first, so a second call per profile does not leave two
        // countdowns running.
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }
        countdownValue = 0;
        // Integer.MAX_VALUE as a colour is 0x7FFFFFFF, half-transparent white; onProgressChanged
        // turns it red at tick 50.
        binding.timeBar.setBackgroundColor(Integer.MAX_VALUE);
        binding.timeBarContainer.setVisibility(View.VISIBLE);
        binding.timeBarContainer.setPadding(0, 0, 0, 0);
        // 8500 ms in 85 ms steps gives about 100 ticks, matching the 101 divisor in progressScale.
        searchTimer = new TickTimer(8500, 85) {
            @Override
            public void onTick(long millisUntilFinished) {
                progress.postValue(countdownValue++);
            }

            @Override
            public void onFinish() {
                // A paused queue means the screen was left or reset, so an expiring timer does not
                // advance the profile.
                if (matchQueue.isPaused()) return;
                binding.timeBarContainer.setVisibility(View.INVISIBLE);
                matchQueue.setUserPosition(currentPartner, 0, FtfFragment.this);
                loadNextProfile();
            }
        };
    }

    /**
     * The like timer starts only on the INVISIBLE to VISIBLE change, so repeated calls for the
     * same profile do not restart it.
     */
    private void showLikeHeart() {
        if (binding.onCamMatchHeart.getVisibility() == View.INVISIBLE) {
            binding.onCamMatchHeart.setVisibility(View.VISIBLE);
            if (likeTimer != null) {
                likeTimer.start();
            }
        }
    }

    /**
     * With neither flag set the icon is left as is, which is the empty heart loadNextProfile puts
     * in place.
     */
    private void updateHeartIcon() {
        if (liked && likedByPartner) {
            binding.onCamMatchHeart.setImageResource(R.drawable.ic_heart_1_1);
        } else if (liked) {
            binding.onCamMatchHeart.setImageResource(R.drawable.ic_heart_1_0);
        } else if (likedByPartner) {
            binding.onCamMatchHeart.setImageResource(R.drawable.ic_heart_0_1);
        }
    }

    // In most cases the shown profile likes back after a random delay of one to three seconds.
    private void scheduleLikeTimer(final OtherUser user) {
        if (likeTimer != null) {
            likeTimer.cancel();
            likeTimer = null;
        }
        // nextInt(100) gives 0 to 99, so 94 of the 100 values create a timer and values 0 to 5
        // leave likeTimer null; the delay is 1, 2 or 3 seconds.
        int r = new Random().nextInt(100);
        if (r > 5) {
            int time = new Random().nextInt(3) + 1;
            likeTimer = new TickTimer(time * 1000, 85) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // The timer can fire after the view is destroyed, so a null binding ends it.
                    if (binding == null) return;
                    liked = true;
                    updateHeartIcon();
                    if (!likedByPartner) {
                        binding.likeStatus.setText(binding.likeStatus.getContext().getString(R.string.str_on_cam_in_like, user.userName));
                    }
                    binding.onCamMatchHeartAnimLeft.setVisibility(View.VISIBLE);
                    binding.onCamMatchHeartAnimLeft.playAnimation();
                    openMatchIfMutual(user);
                    AnalyticsTracker.logEvent(AnalyticsEvent.FTF_LIKE_IN);
                }
            };
        }
    }

    /**
     * Opens the match screen only when both flags are set and a user is known. Both timers stop,
     * and navigating is set so the return goes through the navigating branch of onHiddenChanged.
     */
    private void openMatchIfMutual(OtherUser user) {
        if (!liked || !likedByPartner || user == null) return;
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        if (likeTimer != null) {
            likeTimer.cancel();
        }
        navigating = true;
        MatchFragment matchFragment = new MatchFragment();
        matchFragment.setOtherUser(user);
        FragmentNavigator.navigateTo(UserHomeActivity.getInstance(), matchFragment, NavigationTag.MATCH_TAG, false);
    }

    /**
     * Shows the next queued profile. It does nothing unless this screen is on top and no call
     * request or restriction is active. An empty poll restarts the search only when no load is
     * running and the stub is hidden, which avoids restarting a search already in progress.
     * Otherwise it loads the images or video, requests camera permission, resets the heart state
     * and sets up skip, like and report for this partner.
     */
    private void loadNextProfile() {
        if (!(FragmentNavigator.getTopFragment() instanceof FtfFragment)) return;
        if (VideoCallStarter.isRequestInProgress()) return;
        if (restrictionViewModel.isRestricted()) return;
        currentPartner = getNextUser();
        // Cleared here so later hide and show events are treated as leaving the flow, until some
        // navigation sets it again.
        navigating = false;
        releasePlayer();
        if (currentPartner == null) {
            if (!matchQueue.loadInProgress && binding.onCamLoadingStubContainer.getVisibility() == View.GONE) {
                startSearch(false);
            }
            return;
        }
        final OtherUser partner = currentPartner;
        Glide.with(ChocoApplication.getInstance()).load(partner.getLargeAvatarUrl()).centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC).skipMemoryCache(false).into(binding.onCamBackAvatar);
        // Age is appended only when it is 18 or more, for example "Ann, 25"; otherwise only the
        // name is shown.
        binding.userName.setText(partner.userName + (partner.age >= 18 ? ", " + partner.age : ""));
        binding.onCamLoaderProgressLeft.setVisibility(TextUtils.isEmpty(partner.getLargeAvatarUrl()) ? View.GONE : View.VISIBLE);
        binding.skipUserBtn.setVisibility(View.VISIBLE);
        // Each handler captures the partner shown now, so a late click acts on that profile rather
        // than on currentPartner.
        binding.skipUserBtn.setOnClickListener((View v2) -> onSkipClicked(partner, v2));
        // Under the video test, a live video URL replaces the photo: the image is cleared and the
        // loader stays until the player reports ready.
        if (RemoteConfigManager.isVideoOnFtfTest() && !TextUtils.isEmpty(partner.liveVideoUrl)) {
            binding.onCamPhotoLeft.setImageResource(0);
            binding.onCamLoaderProgressLeft.setVisibility(View.VISIBLE);
        } else {
            final long uid = partner.uid;
            String previewUrl;
            // Preview source order: the main video's preview image, then the large avatar when a
            // main photo exists, then an empty string.
            if (partner.mainVideo != null) {
                previewUrl = partner.mainVideo.getPreviewUrl();
            } else if (partner.mainPhoto != null) {
                previewUrl = partner.getLargeAvatarUrl();
            } else {
                previewUrl = "";
            }
            Glide.with(ChocoApplication.getInstance())
                    .load(previewUrl)
                    .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                        private void clickSkipButton() {
                            binding.skipUserBtn.performClick();
                        }

                        @Override
                        public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                            // A failed image is skipped by posting a click on the skip button,
                            // which records position 0 and moves on; returning true tells Glide
                            // the failure is handled.
                            ChocoApplication.mainHandler.post(this::clickSkipButton);
                            return true;
                        }

                        // Starts the countdown and bar, switches to the active view if needed, and
                        // logs the profile with its running view count.
                        private void onProfileImageReady() {
                            startSearchTimer();
                            showProgressBar();
                            onProfileShown();
                            Bundle params = new Bundle();
                            params.putString("from", screenTag);
                            params.putString("count", String.valueOf(++profileViewCount));
                            AnalyticsTracker.logEventToAll(AnalyticsEvent.FTF_PROFILE_SHOWN, params);
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                            // Every path returns false, so Glide still draws the image; the
                            // countdown starts only when this screen is on top and no call request
                            // or restriction is active.
                            if (!(FragmentNavigator.getTopFragment() instanceof FtfFragment)) {
                                return false;
                            }
                            if (VideoCallStarter.isRequestInProgress()) {
                                return false;
                            }
                            if (restrictionViewModel.isRestricted()) {
                                return false;
                            }
                            if (partner.uid != uid) {
                                return false;
                            }
                            ChocoApplication.mainHandler.post(this::onProfileImageReady);
                            return false;
                        }
                    })
                    .skipMemoryCache(false)
                    .centerCrop()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC)
                    .into(binding.onCamPhotoLeft);
            binding.onCamLoaderProgressLeft.setVisibility(TextUtils.isEmpty(previewUrl) ? View.GONE : View.VISIBLE);
        }
        final FragmentActivity activity = getActivity();
        if (activity != null) {
            // Camera permission is checked for every profile; on grant startCamera gets the
            // provider, which then binds the preview.
            String[] perms = {Manifest.permission.CAMERA};
            Permissions.check(activity, perms, null, null, PermissionHelper.requestPermissions(activity, new PermissionHandler() {
                @Override
                public void onGranted() {
                    startCamera();
                }
            }, perms, screenTag));
        }
        binding.onCamMatchHeart.clearAnimation();
        liked = false;
        likedByPartner = false;
        binding.onCamMatchHeart.setImageResource(R.drawable.ic_heart_empty);
        // The pulse animation starts on the empty heart while the heart is still INVISIBLE;
        // showLikeHeart reveals it.
        Animation pulse = AnimationUtils.loadAnimation(ChocoApplication.getInstance(), R.anim.heart_anim);
        binding.onCamMatchHeart.startAnimation(pulse);
        binding.onCamMatchHeartAnimLeft.setVisibility(View.GONE);
        binding.onCamMatchHeartAnimRight.setVisibility(View.GONE);
        binding.likeStatus.setText(null);
        binding.onCamMatchHeart.setVisibility(View.INVISIBLE);
        binding.timeBarContainer.setVisibility(View.GONE);
        if (videoView != null) {
            videoView.setVisibility(View.GONE);
        }
        binding.onCamMatchHeart.setOnClickListener((View v2) -> onLikeClicked(partner, v2));
        // Creates, but does not start, the like timer; showLikeHeart starts it.
        scheduleLikeTimer(partner);
        // With a main video and no live URL, both the preview image above and the video run, and
        // each path calls startSearchTimer; the second call replaces the first timer.
        if (RemoteConfigManager.isVideoOnFtfTest() && (partner.mainVideo != null || !TextUtils.isEmpty(partner.liveVideoUrl))) {
            startSearchTimer();
            startVideoPreview(videoView, partner.mainVideo != null ? partner.mainVideo.streamUrl : partner.liveVideoUrl);
        }
        binding.reportOnCamUser.setOnClickListener((View v2) -> onReportClicked(partner, v2));
        // With a live video URL under the video test, the heart is left to startVideoPreview;
        // otherwise it appears now.
        if (!RemoteConfigManager.isVideoOnFtfTest() || TextUtils.isEmpty(partner.liveVideoUrl)) {
            showLikeHeart();
        }
    }

    private void onUserCleared(OtherUser user) {
        if (user != null) {
            eventsViewModel.clearUser();
            loadNextProfile();
        }
    }

    private OtherUser getNextUser() {
        // A null queue and an empty queue both give null, which loadNextProfile treats as nothing
        // left.
        return matchQueue.getQueue() != null ? matchQueue.getQueue().poll() : null;
    }

    private void showRegPrompt() {
        promptViewModel.postSubscriptionSuccess("reg");
    }

    /**
     * Event from the shared events model to start a video call. ignoreResume makes the next
     * onHiddenChanged skip its work, and an open match screen is closed first with a back press.
     * With a user, camera and audio are requested under the "match_scr" key, and the call starts
     * on grant.
     */
    private void onMatchPermissionRequest(OneShotEvent event) {
        OtherUser user = (OtherUser) event.consume();
        ignoreResume = true;
        if (FragmentNavigator.getTopFragment() instanceof MatchFragment) {
            getActivity().onBackPressed();
        }
        if (user != null) {
            navigating = true;
            String[] perms = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
            VideoCallActiveFragment.channelKey = "match_scr";
            Permissions.check(getActivity(), perms, null, null, PermissionHelper.requestPermissions(getActivity(), new MatchPermissionCallback(user), perms, VideoCallActiveFragment.channelKey));
        }
    }

    /**
     * Closes an open match screen and sends a text event for the user, tagged "match_scr" if that
     * screen was on top and "ftf_scr" otherwise.
     */
    private void onMatchAccepted(OneShotEvent event) {
        OtherUser user = (OtherUser) event.consume();
        ignoreResume = true;
        boolean startNew = FragmentNavigator.getTopFragment() instanceof MatchFragment;
        if (startNew) {
            getActivity().onBackPressed();
        }
        if (user != null) {
            navigating = true;
            ftfViewModel.emitUserText(user, startNew ? "match_scr" : "ftf_scr");
        }
    }

    /**
     * Closes an open match screen, then opens a chat unless the top screen is already a chat with
     * the same uid.
     */
    private void onOpenChat(OneShotEvent event) {
        OtherUser user = (OtherUser) event.consume();
        ignoreResume = true;
        if (FragmentNavigator.getTopFragment() instanceof MatchFragment) {
            getActivity().onBackPressed();
        }
        if (user != null) {
            BaseFragment top = FragmentNavigator.getTopFragment();
            if (top instanceof ChatFragment) {
                AbstractUser chatPartner = ((ChatFragment) top).getUser();
                // the chat with this user is already open
                if (chatPartner != null && user.uid == chatPartner.uid) {
                    return;
                }
            }
            navigating = true;
            Navigator.openChat(this, user);
        }
    }

    /**
     * Records position 0 for the partner and advances; with a null partner it only advances.
     */
    private void onSkipClicked(OtherUser partner, View v) {
        if (VideoCallStarter.isRequestInProgress()) return;
        if (restrictionViewModel.isRestricted()) return;
        if (partner != null) {
            matchQueue.setUserPosition(partner, 0, this);
            AnalyticsTracker.logEvent(AnalyticsEvent.FTF_NEXT);
        }
        loadNextProfile();
    }

    /**
     * Ignored while the heart is hidden or already clicked for this profile. The click records
     * position 1, updates the icon and may open a match. On exactly the fifth daily like, a review
     * prompt check runs with argument 3.
     */
    private void onLikeClicked(final OtherUser user, View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (likedByPartner) {
            return;
        }
        likedByPartner = true;
        updateHeartIcon();
        matchQueue.setUserPosition(user, 1, this);
        if (!liked) {
            binding.likeStatus.setText(binding.likeStatus.getContext().getString(R.string.str_on_cam_out_like, user.userName));
        }
        binding.onCamMatchHeartAnimRight.setVisibility(View.VISIBLE);
        binding.onCamMatchHeartAnimRight.playAnimation();
        openMatchIfMutual(user);
        AnalyticsTracker.logEvent(AnalyticsEvent.FTF_LIKE_OUT);
        AppPreferences.incrementDailyLikes();
        if (AppPreferences.getDailyLikesCount() == 5) {
            Navigator.showAppReviewIfNeeded(this, 3);
        }
    }

    /**
     * The base class ready state gates repeated taps. Both timers pause here and resume in
     * onChildAttached when the report screen attaches.
     */
    private void onReportClicked(OtherUser partner, View v) {
        if (!isReady()) return;
        if (searchTimer != null) {
            searchTimer.pause();
        }
        if (likeTimer != null) {
            likeTimer.pause();
        }
        Navigator.showReportUser(this, partner, screenTag);
        setReadyState(false);
    }

    /**
     * Opens the system notification settings from the empty-queue prompt and clears the ready
     * state until the base class resets it.
     */
    private void onBlockClicked(View v) {
        if (!isReady()) return;
        NotificationPermissions.openSettings(getActivity());
        setReadyState(false);
        AnalyticsTracker.logEvent(AnalyticsEvent.PUSH_FTF_EMPTY_BLOCK_SHOWN);
    }

    /**
     * Runs once from onViewCreated. When no review prompt is shown and the user has just
     * registered, it offers the purchase to non-star users, marks a pending purchase outside the
     * offer test and clears the flag.
     */
    private void checkRegistrationPrompts() {
        if (!Navigator.showAppReviewIfNeeded(this, 0) && AppPreferences.isJustRegistered()) {
            if (!ChocoApplication.getInstance().getDataManager().getCurrentUser().isStar) {
                promptViewModel.purchaseWithPaymentMethod(this, "reg");
            }
            if (!RemoteConfigManager.isOfferTest()) {
                promptViewModel.setPurchasePending(true);
            }
            AppPreferences.setJustRegistered(false);
        }
    }

    /**
     * Clears the ready state to block double taps, refreshes the balance, then asks for camera and
     * audio; CameraPermissionCallback takes over from there.
     */
    private void onStartCamClicked(View v) {
        if (!isReady()) return;
        setReadyState(false);
        promptViewModel.reloadBalanceAsync();
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        Permissions.check(getActivity(), perms, null, null, PermissionHelper.requestPermissions(getActivity(), new CameraPermissionCallback(), perms, screenTag));
    }

    /**
     * Like stopCameraSession, but the camera stays bound and visible while the start panel
     * returns.
     */
    private void onBackToStartClicked(View v) {
        if (searchTimer != null) {
            searchTimer.cancel();
        }
        releasePlayer();
        matchQueue.setPaused(true);
        matchQueue.resetLoading();
        resetVisibility();
    }

    /**
     * Closes an open match screen and opens settings when the event carries a value.
     */
    private void onOpenSettings(OneShotEvent event) {
        Boolean signal = (Boolean) event.consume();
        ignoreResume = true;
        if (FragmentNavigator.getTopFragment() instanceof MatchFragment) {
            getActivity().onBackPressed();
        }
        if (signal != null) {
            ignoreResume = true;
            navigating = true;
            Navigator.openSettings(this);
        }
    }

    /**
     * Pushes settings directly onto the navigator; navigating makes the later return reload a
     * profile.
     */
    private void onNavigateSettings(OneShotEvent event) {
        Boolean signal = (Boolean) event.consume();
        if (signal != null) {
            navigating = true;
            FragmentNavigator.navigateTo(UserHomeActivity.getInstance(), new SettingsFragment(), NavigationTag.SETTINGS_TAG, false);
        }
    }

    /**
     * Only acts in the search or active state; on the start panel the event is ignored.
     */
    private void onFeedEmpty(OneShotEvent event) {
        if (binding.onCamStartContainer.getVisibility() == View.GONE) {
            loadNextProfile();
        }
    }

    /**
     * value is the tick count. Tick 50, about halfway through, turns the bar red, and each tick
     * adds progressScale pixels of side padding.
     */
    private void onProgressChanged(Integer value) {
        if (binding == null) return;
        if (value == 50) {
            binding.timeBar.setBackgroundColor(0xfff95f5f);
        }
        int scaledValue = (int) (progressScale * value);
        binding.timeBarContainer.setPadding(scaledValue, 0, scaledValue, 0);
    }

    private void onUserLoaded(User user) {
        currentUser = user;
        binding.coinsAmount.setText(user.getFormattedBalance());
    }

    /**
     * Updates the label from the billing balance, while onUserLoaded updates it from the user
     * object; the later update wins.
     */
    private void onCoinsChanged(Integer coins) {
        binding.coinsAmount.setText(User.formatCount(coins));
    }

    /**
     * Pauses both timers before the shop flow starts; onChildAttached resumes them when the coin
     * store attaches outside a navigation.
     */
    private void onShopClicked(View v) {
        if (searchTimer != null) {
            searchTimer.pause();
        }
        if (likeTimer != null) {
            likeTimer.pause();
        }
        ShopAnalytics.logShopEvent(AnalyticsEvent.SHOP_OPEN, screenTag, ShopAnalytics.shopType, null);
        promptViewModel.postInsufficientBalance(screenTag);
    }

    /**
     * Stays null until the async provider lookup completes, and bindCamera and releaseCamera do
     * nothing until then.
     */
    private ProcessCameraProvider cameraProvider;
    /**
     * Created once and reused, so rebinding and unbinding act on the same preview.
     */
    private Preview previewUseCase;

    /**
     * Runs from the future's listener, so get() returns the completed result; any failure is
     * printed and leaves the provider null.
     */
    private void onCameraProviderReady(ListenableFuture cameraProviderHolder) {
        try {
            cameraProvider = (ProcessCameraProvider) cameraProviderHolder.get();
            bindCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * At most one player exists at a time; releasePlayer and releaseResources null it after
     * release.
     */
    private ExoPlayer player;

    /**
     * Keeps the user from the match event so the call can start once camera and audio are granted.
     */
    class MatchPermissionCallback extends PermissionHandler {
        private final OtherUser user;

        MatchPermissionCallback(OtherUser user) {
            this.user = user;
        }

        @Override
        public void onGranted() {
            // Looks up the activity's VideoCallViewModel again, which the provider returns as the
            // same instance as restrictionViewModel.
            VideoCallStarter.requestVideoCall(user, new ViewModelProvider(getActivity()).get(VideoCallViewModel.class), matchViewModel, promptViewModel);
        }
    }
}
