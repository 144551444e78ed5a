/*
 * Runs an outgoing video call screen. It shows the other user's avatar and name, plays a ring, and
 * after startDelay milliseconds switches to a connecting state. It then moves to a video stage
 * with a blurred background, a front camera preview and a coin store bottom sheet. Delayed steps
 * go through one handler. backEnabled, startDelay and bottomSheet decide how back presses, pause
 * and resume behave. setUser must be called before the view is created, or onViewCreated
 * deactivates the view model and does nothing else.
 */
package app.videocall;

import android.Manifest;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.activeandroid.sebbia.Model;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.common.util.concurrent.ListenableFuture;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.user.AbstractUser;
import com.dalsavel.data.user.OtherUser;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;
import analytics.PermissionHelper;
import analytics.ShopAnalytics;

import app.ftf.BindingFragment;
import app.billing2.BillingViewModel;
import app.videocall.VideoCallViewModel;
import app.ui.binding.OutcomePromoCallBinding;
import image.CircledBitmapTransformation;
import app.navigation.VideoCallStarter;
import app.offers.CoinStoreFragment;
import app.offers.CoinsStoreFragment;
import model.CoinPack;
import image.BlurTransformation;
import app.core.FragmentOverlayManager;
import app.core.OneShotEvent;

public class VideoCallOutFragment extends BindingFragment<OutcomePromoCallBinding> {

    private VideoCallViewModel viewModel;
    private BillingViewModel shopViewModel;
    /**
     * Gates both releasing and starting in playSound; the shown code assigns it only here.
     */
    private boolean playSounds = true;
    /**
     * The player created here is released by the stopSound(null) call in onCreateView before any
     * sound plays.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    private AbstractUser user;
    /**
     * While true, shouldShowMenu turns a back press into the close confirmation. Paths that must
     * really leave the screen clear it before calling onBackPressed.
     */
    private boolean backEnabled = true;
    /**
     * Milliseconds before the connecting state. It is 8000 on a fresh view and 0 once the video
     * stage starts. onPause and onResume use 0 to mean the video stage, and a restored fragment
     * reads 0 and skips the ring.
     */
    private int startDelay;

    /**
     * Ring, connecting, call view and store steps are posted here, so
     * removeCallbacksAndMessages(null) cancels all of them. The fade steps use
     * ChocoApplication.mainHandler and are not cancelled.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    private androidx.camera.core.Camera camera;
    private ProcessCameraProvider cameraProvider;
    private Preview preview;

    public VideoCallOutFragment() {
        fullBleed = true;
        statusBarColor = 0;
        navBarColor = 0;
        lightStatusBar = false;
        lightNavBar = false;
        enterAnimation = 0;
    }

    /**
     * Created lazily by the first openShopSheet2 call; null means the store sheet has not been
     * shown yet.
     */
    private BottomSheetBehavior bottomSheet;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Reset on every view creation; the restore block below may overwrite it with the saved
        // value.
        startDelay = 8000;
        // Both view models are scoped to the activity, so their state outlives this fragment.
        viewModel = new ViewModelProvider(getActivity()).get(VideoCallViewModel.class);
        shopViewModel = new ViewModelProvider(getActivity()).get(BillingViewModel.class);
        // Posted before the purchase observer is registered below.
        shopViewModel.postPackPurchaseReset();
        viewModel.setActive(true);

        shopViewModel.packPurchaseResultLiveData.observe(getViewLifecycleOwner(), new Observer<OneShotEvent<Pair<Boolean, CoinPack>>>() {
            @Override
            public void onChanged(OneShotEvent<Pair<Boolean, CoinPack>> event) {
                Pair<Boolean, CoinPack> result = event.observe(this);
                if (result != null) {
                    // A successful purchase records the pack index and clears backEnabled. It then
                    // hides the sheet (5 is BottomSheetBehavior.STATE_HIDDEN) and leaves the
                    // screen.
                    if (result.first) {
                        shopViewModel.setSelectedPackIndex(result.second.index);
                        backEnabled = false;
                        if (bottomSheet != null) {
                            bottomSheet.setState(5);
                        }
                        getActivity().onBackPressed();
                    } else {
                        // A failed result leaves the screen only for pack index 0; other failures
                        // keep the store open.
                        if (result.second.index == 0) {
                            getActivity().onBackPressed();
                        }
                    }
                }
            }
        });

        // Restores the user only when setUser was not called, i.e. when the fragment was
        // recreated. The saved id is looked up and its media is reloaded.
        if (savedInstanceState != null && user == null) {
            if (savedInstanceState.containsKey("other_user_id")) {
                user = Model.load(OtherUser.class, savedInstanceState.getLong("other_user_id", 0));
                if (user != null) {
                    user.loadMediaFromDb();
                }
                startDelay = savedInstanceState.getInt("start_delay", startDelay);
            }
        }
        AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_OUT_F_SCR_SHOWN);
        // handleResult only consumes the event; nothing on this screen changes from it.
        viewModel.callStartedEvent.observe(getViewLifecycleOwner(), VideoCallOutFragment::handleResult);
        // With a null name, playSound releases the current player and starts nothing.
        stopSound(null);
        // Posted on this fragment's handler, so endCall and onDestroy remove it.
        if (startDelay != 0) {
            // The ring starts 700 ms after view creation, and only before the video stage.
            handler.postDelayed(this::playOutgoingRing, 700);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the sound, cancels pending steps and marks the call view model inactive.
        // setActive(true) in onCreateView is undone here.
        stopSound(null);
        handler.removeCallbacksAndMessages(null);
        if (viewModel != null) {
            viewModel.setActive(false);
        }
    }

    @Override
    public OutcomePromoCallBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return OutcomePromoCallBinding.inflate(inflater, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopSound(null);
        // In the video stage with the store present, the close confirmation is hidden so it is not
        // showing when the screen returns.
        if (startDelay == 0) {
            if (bottomSheet != null) {
                binding.closeContainerBack.setVisibility(View.GONE);
                binding.closeVideoCallContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        applyStatusBarStyle();
        // Returning to the video stage hides the confirmation and re-expands the store sheet.
        if (startDelay == 0 && bottomSheet != null) {
            binding.closeContainerBack.setVisibility(View.GONE);
            binding.closeVideoCallContainer.setVisibility(View.GONE);
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Shows the close confirmation. The backdrop gets an empty listener, so taps on it do not
     * reach views behind. Yes ends the call and No dismisses the dialog. The binding check covers
     * calls after the view is gone.
     */
    private void setupClickListeners() {
        if (binding == null) return;

        binding.closeContainerBack.setOnClickListener(VideoCallOutFragment::ignoreClick);
        binding.closeContainerBack.setVisibility(View.VISIBLE);
        binding.closeVideoCallContainer.setVisibility(View.VISIBLE);

        binding.closeVideoCallYesBtn.setOnClickListener(this::onCancelClick);
        binding.closeVideoCallNoBtn.setOnClickListener(this::onSheetToggleClick);
    }

    private void endCall(boolean hangUp) {
        // Pending ring, connect and store steps are cancelled before leaving. backEnabled is
        // cleared so the back press is not turned into the confirmation again.
        handler.removeCallbacksAndMessages(null);
        animateEnter = false;
        backEnabled = false;
        getActivity().onBackPressed();
    }

    private void onCancelClick(View view) {
        endCall(true);
    }

    private void onSheetToggleClick(View view) {
        // The backdrop is hidden only while the promo container is visible, i.e. before the video
        // stage. The dialog is always hidden, and the sheet is expanded if it exists.
        if (binding.promoCallContainer.getVisibility() == View.VISIBLE) {
            binding.closeContainerBack.setVisibility(View.GONE);
        }
        binding.closeVideoCallContainer.setVisibility(View.GONE);
        if (bottomSheet != null) {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }


    private static void ignoreClick(View v) {

    }

    private static void handleResult(OneShotEvent<Boolean> event) {
        // Reading the value consumes the event.
        Boolean result = event.consume();
        if (result != null) {
            result.booleanValue();
        }
    }

    private void playOutgoingRing() {
        // repeat 2 plays the ring twice: one full play plus one restart from the completion
        // listener.
        playSound("outgoing_call.mp3", 2);
    }

    private void startCallView() {
        startVideoBackground();
    }

    private void showConnecting() {
        // Plays the connected sound once and swaps the call button for the second cancel button.
        playSound("connected.mp3", 1);
        binding.outVideoCallBtn.setVisibility(View.GONE);
        binding.videocallCancelBtn2.setVisibility(View.VISIBLE);
        binding.videocallUserConnectStatus.setText(com.video18.dating.R.string.str_video_call_connecting);
        binding.videocallConnectionProgressBar.setVisibility(View.VISIBLE);
        // The bar fills to 100% over 1000 ms, and startCallView is posted with the same 1000 ms,
        // so the video stage begins as the bar completes.
        binding.videocallConnectionProgressBar.setAnimationLength(1000L);
        binding.videocallConnectionProgressBar.setProgressPercentage(100.0, true);
        AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_CONNECTING_SCR_SHOWN);
        handler.postDelayed(this::startCallView, 1000L);
    }

    /**
     * Both cancel buttons open the close confirmation instead of ending the call directly.
     */
    private void onVideoClick(View view) {
        setupClickListeners();
    }

    private void onSwitchClick(View view) {
        setupClickListeners();
    }

    /**
     * Runs from the permission grant callback. It fetches the camera provider asynchronously and
     * binds on the main executor. It does nothing when a camera is already held or the fragment is
     * detached.
     */
    protected void requestCameraPermission() {
        if (camera == null) {
            if (isAdded() && getActivity() != null) {
                ListenableFuture<ProcessCameraProvider> cameraProviderFuture = ProcessCameraProvider.getInstance(getActivity());
                cameraProviderFuture.addListener(() ->
                        bindCamera(cameraProviderFuture), ContextCompat.getMainExecutor(getActivity()));
            }
        }
    }

    private void bindCamera(ListenableFuture<ProcessCameraProvider> cameraProviderFuture) {
        try {
            // The listener runs after the future completes, so get() returns without blocking;
            // failures are only printed.
            cameraProvider = cameraProviderFuture.get();
            startCameraPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void onStoreClick(View view) {
    }

    private void fadeOutView() {
        // Runs 100 ms after the video stage starts, on a handler this fragment does not cancel, so
        // it first checks that the binding still exists.
        if (binding != null) {
            if (binding.videocallProhibited.getVisibility() == View.INVISIBLE) {
                FragmentOverlayManager.animateView(binding.videocallProhibited.getContext(),
                        com.video18.dating.R.anim.fadeout, binding.videocallProhibited, 0, -1);
            }
        }
    }

    private void fadeInView() {
        // Posted for 10500 ms after the video stage starts; it animates only when the notice is
        // VISIBLE, passing View.GONE as the last argument.
        if (binding != null) {
            if (binding.videocallProhibited.getVisibility() == View.VISIBLE) {
                FragmentOverlayManager.animateView(binding.videocallProhibited.getContext(),
                        com.video18.dating.R.anim.fadein, binding.videocallProhibited, 0, View.GONE);
            }
        }
    }


    private void openShopSheet() {
        openShopSheet2();
    }

    private void openShopSheet2() {
        // Reached through a handler post, so a detached fragment returns early.
        if (!isAdded()) {
            return;
        }
        if (bottomSheet == null) {
            // Setup runs only on the first call; later calls just log a shop event before
            // expanding.
            bottomSheet = BottomSheetBehavior.from(binding.bottomSheetStoreContainer);
            bottomSheet.setHideable(true);
            bottomSheet.setExpandedOffset(0);
            // Peek is 55% of the real display height; for example, 2000 px gives 1100 px. The
            // coins bar bottom margin becomes 16 dp plus that peek, so the bar sits above the
            // peeking sheet.
            bottomSheet.setPeekHeight((int) (FragmentOverlayManager.getRealDisplayMetrics(getActivity()).heightPixels * 0.55F));
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) binding.needCoinsContainerInner.getLayoutParams();
            int margin = ChocoApplication.getInstance().dpToPx(16);
            mlp.bottomMargin = margin + bottomSheet.getPeekHeight();
            // With collapsing skipped and the sheet hideable, dragging it down hides it rather
            // than leaving it at peek height.
            bottomSheet.setSkipCollapsed(true);

            bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    // Hiding the sheet sends a back press and hides the coins bar. Expanding,
                    // dragging or settling shows the coins bar.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        if (getActivity() != null) {
                            getActivity().onBackPressed();
                        }
                        binding.needCoinsContainer.setVisibility(View.GONE);
                    } else if (newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_DRAGGING
                            || newState == BottomSheetBehavior.STATE_SETTLING) {
                        showCallButtons();
                    }
                }

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                }
            });

            try {
                CoinsStoreFragment storeFragment = new CoinsStoreFragment();
                CoinStoreFragment.sourceScreen = "videocall_out_f_scr";
                FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
                transaction.add(com.video18.dating.R.id.bottom_sheet_store_container, storeFragment, CoinsStoreFragment.class.getCanonicalName());
                // commitAllowingStateLoss lets the store be added even when this runs from a
                // delayed post after state has been saved.
                transaction.commitAllowingStateLoss();
                // Failures while adding the store are swallowed, and the sheet is still expanded
                // below.
                showCallButtons();
            } catch (Exception e) {
            }
        } else {
            ShopAnalytics.logShopEvent(AnalyticsEvent.SHOP_SHOWN, CoinStoreFragment.sourceScreen, ShopAnalytics.offerBottom, CoinStoreFragment.pendingSource);
        }
        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void showCallButtons() {
        // Acts only while the coins bar is not yet visible, so repeated sheet callbacks do nothing
        // after the first. It also hides the confirmation backdrop.
        if (isAdded() && binding != null && binding.needCoinsContainer.getVisibility() != View.VISIBLE) {
            binding.closeContainerBack.setVisibility(View.GONE);
            binding.needCoinsContainer.setVisibility(View.VISIBLE);
            binding.needCoinsContainer.setOnClickListener(VideoCallOutFragment::onStoreClick);
        }
    }

    private void startVideoBackground() {
        // Zeroed first, so the store post at the end always uses no delay. It also marks the video
        // stage for onPause, onResume and onSaveInstanceState.
        startDelay = 0;
        stopSound(null);
        binding.promoCallContainer.setVisibility(View.GONE);
        binding.promoCallVideoContainer.setVisibility(View.VISIBLE);
        binding.cameraSurface.setVisibility(View.VISIBLE);

        binding.cameraSurface.bringToFront();

        DisplayMetrics displayMetrics = ChocoApplication.displayMetrics;
        // Blur radius 10 here versus 3 on the ringing screen. The image is downsampled to a sixth
        // of the screen; for example, 1080x2400 gives 180x400.
        com.bumptech.glide.Glide.with(this)
                .load(user.getSmallAvatarUrl())
                .transform(new BlurTransformation(10))
                .override(displayMetrics.widthPixels / 6, displayMetrics.heightPixels / 6)
                .into(binding.videocallBgAvatar);
        ChocoApplication.mainHandler.postDelayed(this::fadeOutView, 100);

        ChocoApplication.mainHandler.postDelayed(this::fadeInView, 10500);

        handler.postDelayed(this::openShopSheet, startDelay > 0 ? 1000 : 0);
    }

    /**
     * Returns until bindCamera has stored a provider.
     */
    private void startCameraPreview() {
        if (cameraProvider == null) {
            return;
        }

        // The preview is built once and fed into cameraSurface. Later calls return early if it is
        // already bound.
        if (preview == null) {
            preview = new Preview.Builder()
                    .build();
            preview.setSurfaceProvider(binding.cameraSurface.getSurfaceProvider());
        } else {
            if (cameraProvider.isBound(preview)) return;
        }

        // Choose the camera by requiring a lens facing
        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(0)
                .build();

        // Attach use cases to the camera with the same lifecycle owner
        try {
            // Binding to this fragment ties the camera to the fragment's lifecycle. An
            // IllegalArgumentException here, for example when no front camera exists, is swallowed
            // and the screen continues without preview.
            cameraProvider.bindToLifecycle(this, cameraSelector, preview);
        } catch (IllegalArgumentException illegal) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (user != null) {
            // saveMedia is called when the user has no id yet, before the id is written.
            if (user.getId() == null) {
                user.saveMedia();
            }
            outState.putLong("other_user_id", user.getId());
        }
        // Always saved as 0, so a recreated fragment goes straight to the video stage instead of
        // replaying the ring and connecting states.
        outState.putInt("start_delay", 0);
    }

    @Override
    public void releaseResources() {
        // Unbinds the preview and drops the provider; a later startCameraPreview returns early
        // until a new provider is bound.
        if (camera != null) {
            camera = null;
        }
        if (cameraProvider != null) {
            if (preview != null) {
                cameraProvider.unbind(preview);
                preview = null;
            }
            cameraProvider = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a user there is nothing to show, so the call is marked inactive and the view
        // stays empty.
        if (user == null) {
            viewModel.setActive(false);
            return;
        }
        binding.closeContainerBack.setVisibility(View.GONE);
        binding.closeVideoCallContainer.setVisibility(View.GONE);

        DisplayMetrics displayMetrics = ChocoApplication.displayMetrics;
        com.bumptech.glide.Glide.with(this)
                .load(user.getSmallAvatarUrl())
                .transform(new BlurTransformation(3))
                .override(displayMetrics.widthPixels / 6, displayMetrics.heightPixels / 6)
                .into(binding.videocallBgAvatar);
        com.bumptech.glide.Glide.with(this)
                .load(user.getSmallAvatarUrl())
                .transform(new CircledBitmapTransformation())
                .into(binding.videocallAvatar);
        binding.videocallUserName.setText(user.userName);

        // A fresh view waits startDelay before connecting; a restored one (startDelay 0) enters
        // the video stage immediately.
        if (startDelay > 0) {
            handler.postDelayed(this::showConnecting, startDelay);
        } else {
            startVideoBackground();
        }
        binding.videocallCancelBtn.setOnClickListener(this::onVideoClick);
        binding.videocallCancelBtn2.setOnClickListener(this::onSwitchClick);

        String[] perms = new String[]{Manifest.permission.CAMERA};
        // The CAMERA grant callback leads to requestCameraPermission, which binds the preview.
        Permissions.check(getActivity(), perms, null, null,
                PermissionHelper.requestPermissions(getActivity(), new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        requestCameraPermission();
                    }
                }, perms, "outcome_promo_video"));


        // Age is appended only when it is at least 18; for example, a name with age 24 shows as
        // "name, 24".
        binding.userName.setText(user.userName + (user.age >= 18 ? ", " + user.age : ""));
    }

    @Override
    public void onInsetsApplied(WindowInsetsCompat insets) {
        // The name sits 16 dp below the top inset. The camera surface and its stub sit 52 dp above
        // the bottom inset.
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) binding.userNameContainer.getLayoutParams();
        mlp.topMargin = topInset + ChocoApplication.getInstance().dpToPx(16);
        mlp = (ViewGroup.MarginLayoutParams) binding.cameraSurface.getLayoutParams();
        mlp.bottomMargin = bottomInset + ChocoApplication.getInstance().dpToPx(52);
        mlp = (ViewGroup.MarginLayoutParams) binding.cameraSurfaceStub.getLayoutParams();
        mlp.bottomMargin = bottomInset + ChocoApplication.getInstance().dpToPx(52);
    }

    public void stopSound(String soundname) {
        // With a null name, playSound only stops and releases the current player.
        playSound(soundname, 0);
    }

    /**
     * repeat > 0 plays the sound repeat times in total. count starts at 0 and restarts continue
     * while count < repeat - 1: repeat 2 gives one restart, repeat 1 gives none. repeat 0 with a
     * name loops until the next call. Any exception, such as a missing asset, is printed and
     * ignored.
     */
    public void playSound(String soundname, int repeat) {
        try {
            if (playSounds) {
                // A player that is playing is stopped, and any held player is released here; the
                // field is replaced right below whenever a name is given.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
            if (soundname != null && playSounds) {
                mediaPlayer = new MediaPlayer();
                // The descriptor is closed right after setDataSource; prepare is synchronous, so
                // start runs on a ready player.
                AssetFileDescriptor afd = getActivity().getAssets().openFd(soundname);
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                mediaPlayer.prepare();
                mediaPlayer.setVolume(1.0f, 1.0f);
                if (repeat > 0) {
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        int count = 0;

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (count < (repeat - 1)) {
                                mp.start();
                                count++;
                            }
                        }
                    });
                } else {
                    mediaPlayer.setLooping(true);
                }
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called before the view is created; onViewCreated ends early when user is null.
     */
    public void setUser(AbstractUser user) {
        this.user = user;
    }

    @Override
    public boolean shouldShowMenu() {
        if (bottomSheet != null && bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            return false;
        }
        if (VideoCallStarter.callEnabled) {
            AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_RULES_CLOSE);
            VideoCallStarter.callEnabled = false;
            return false;
        }
        if (backEnabled) {
            setupClickListeners();
            return false;
        }
        viewModel.setActive(false);
        return true;
    }
}
