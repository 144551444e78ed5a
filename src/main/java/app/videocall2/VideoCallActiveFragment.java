/*
 * Runs the active one-to-one video call screen. It joins an Agora channel, renders local and peer
 * video, charges call minutes, and hosts in-call chat, gifts and a coin store in one shared bottom
 * sheet. onCreateView takes activity-scoped view models and sets the free-call and extended-call
 * flags. onViewCreated then joins at once when the signed-in user is localUser, or waits for
 * callAcceptedEvent otherwise. Engine callbacks drive the rest: the first remote frame starts
 * billing and chat notes, face-detection changes blur the local preview and trade add, remove and
 * response_sensitive_content data messages with the peer, and onUserOffline ends the call. Three
 * HandlerThread timers (per second, per charge and offer) share callSeconds, the balance LiveData
 * and the callEnded and callFinishing flags; endCall stops them and closeScreen picks between
 * going back and showing the coin sheet.
 */
package app.videocall2;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.activeandroid.sebbia.app.Application;
import com.activeandroid.sebbia.query.Select;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.data.ChatMessage;
import com.dalsavel.data.user.AbstractUser;
import com.dalsavel.data.user.OtherUser;
import com.dalsavel.ui.activity.UserHomeActivity;
import com.dalsavel.util.workmanager.VideoCallFinishWorker;

import app.chat.adapter.ChatVideoCallAdapter;
import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;
import analytics.PermissionHelper;
import analytics.ShopAnalytics;
import api.ApiResult;
import app.ftf.BaseFragment;
import app.ftf.BindingFragment;
import app.billing2.BillingViewModel;
import app.videocall.VideoCallViewModel;
import chat.ChatViewModel;
import model.CoinPack;
import app.ui.binding.ActivityLiveRoomBinding;
import emoji.EmojiItem;
import app.gifts.GiftsViewModel;
import app.gifts.EmptySheetFragment;
import app.gifts.GiftsSheetFragment;
import app.navigation.Navigator;
import emoji.EmojiRegistry;
import app.gifts.GiftSendResult;
import app.match.MatchViewModel;
import app.navigation2.FragmentNavigator;
import app.offers.CoinsStoreFragment;
import app.offers.CoinStoreFragment;
import obdenia.DrawableClickListener;
import image.BlurTransformation;
import app.match.viewmodel.UserActionViewModel;
import util.FeatureFlags;
import app.core.FragmentOverlayManager;
import app.core.OneShotEvent;

import io.agora.base.VideoFrame;
import io.agora.openlive.model.AGEventHandler;
import io.agora.openlive.model.ConstantApp;
import io.agora.openlive.model.EngineConfig;
import io.agora.openlive.model.MyEngineEventHandler;
import io.agora.openlive.model.WorkerThread;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;
import io.agora.rtc2.video.IVideoFrameObserver;
import io.agora.rtc2.video.VideoCanvas;
import io.agora.rtc2.video.VideoEncoderConfiguration;
import io.agora.utils.YUVUtils;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AGEventHandler so joinChannel2 can register it with the worker's event handler;
 * leaveCall removes it again, and after that engine callbacks such as onUserOffline no longer
 * reach this fragment.
 */
public class VideoCallActiveFragment extends BindingFragment<ActivityLiveRoomBinding> implements AGEventHandler {

    /**
     * Static, so it outlives any one fragment. onCallAccepted copies it into callSource, and
     * checkCallMinutes, checkRouletteBalance and postInsufficientBalance receive it as their
     * source argument.
     */
    public static String channelKey;
    /**
     * Source passed to checkCallMinutes by showAfterCallOffer; it starts as
     * "after_videocall_active" and is overwritten with channelKey whenever a male user accepts a
     * real call.
     */
    public static String callSource = "after_videocall_active";
    private static long callTimestamp;
    /**
     * One shared thread for every instance, so blur jobs from onCaptureVideoFrame and
     * onRenderVideoFrame queue up and never run two frames at the same time.
     */
    public static ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();

    private boolean isRouletteCall;
    /**
     * Set when a roulette call is charged or passes its minutes check, and also by closeScreen
     * when it returns early with the sheet expanded; finishRoulette receives its negation when the
     * user leaves mid-call.
     */
    private boolean roulettePaid;
    private GiftsSheetFragment giftsSheet;
    CoinsStoreFragment coinsStore;
    private ChatVideoCallAdapter chatAdapter;
    private LinearLayoutManager llm;
    private OtherUser otherUser;
    /**
     * One-line height of the input box, read 300 ms after setupChat so layout has happened;
     * onLineCountChanged restores it on collapse, and onInsetsApplied does too when the keyboard
     * closes, but only when it is above zero.
     */
    private int collapsedInputHeight;
    private String channelName;
    private AbstractUser localUser;
    /**
     * Last IME bottom inset seen by the insets animation; onEnd raises it to keyboardHeight before
     * translating the content.
     */
    private int imeBottom;
    private AbstractUser remoteUser;
    /**
     * Runs on its own HandlerThread created in onViewCreated. The task reposts itself every 999
     * ms, so it keeps ticking until the handler is cleared or its looper is quit.
     */
    private Handler perSecondHandler;
    Runnable perSecondTask;
    /**
     * Backed by a HandlerThread made in startBuyMinuteTimer, which quits the previous looper
     * before creating a new one, so at most one billing loop runs.
     */
    private Handler buyMinuteHandler;
    Runnable buyMinuteTask;
    /**
     * Same pattern for the coin offer, recreated on each scheduleOffer. showOfferTask stays
     * non-null until clearOfferTask runs after an offer is shown, and the billing paths schedule
     * nothing new while it is set.
     */
    private Handler offerHandler;
    Runnable showOfferTask;
    /**
     * A value of 1 makes isCallerRemote true. That choice selects the user record used in
     * onUserBlocked, enqueueCallFinish, the profile tap and the avatar blur, and the value is also
     * passed to configEngine.
     */
    private int callRole;
    private VideoCallViewModel callViewModel;
    /**
     * Created in onViewCreated, not onCreateView, so it is null until the view is set up; several
     * paths check for null before using it.
     */
    protected BillingViewModel callManager;
    private UserActionViewModel userViewModel;
    private GiftsViewModel giftsViewModel;
    private MatchViewModel rouletteViewModel;
    private ChatViewModel chatViewModel;
    private Handler mainHandler2;
    /**
     * Latest blurred copies of the local and peer frames. Each new one replaces the previous
     * bitmap, which is recycled on the main thread only after the new drawable is shown; onDestroy
     * recycles whatever remains.
     */
    private Bitmap localBlurBitmap;
    private Bitmap remoteBlurBitmap;
    protected SurfaceView localVideoView;
    protected SurfaceView remoteVideoView;
    /**
     * Shared by the coin store and the gifts sheet. It starts hidden and skips the collapsed
     * state, so it moves only between hidden and expanded.
     */
    BottomSheetBehavior bottomSheet;
    /**
     * Seconds counted by the per-second task after the first remote frame. endCallWithReason logs
     * nothing while it is 0, and it is reported to updateVideoCall and VideoCallFinishWorker.
     */
    private int callSeconds = 0;
    /**
     * Set once by onFirstRemoteVideoFrame. Until then the timer does not count, face-position
     * changes are ignored, and a child screen with animateEnter ends the call.
     */
    private boolean remoteVideoStarted = false;
    /**
     * When true, showAfterCallOffer and the buyable branch of closeScreen skip their coin offers.
     * Set when the peer goes offline, when a child screen cancels the call, or from the offer
     * screen's close result.
     */
    private boolean endRequested = false;
    public boolean userEndedCall = false;
    /**
     * callEnded makes endCall run once and halts timer work. callFinishing is set later inside
     * endCall and turns endCallWithDialog into a no-op, so an end request during teardown does
     * nothing.
     */
    public boolean callEnded = false;
    public boolean callFinishing = false;
    private boolean keepAlive = false;
    /**
     * Main-thread handler that receives blurred frames from the executor; a face-detection change
     * clears its queue so stale blur posts are dropped.
     */
    private Handler faceHandler = new Handler(Looper.getMainLooper());
    /**
     * True while no face is detected in the local camera. The capture observer then blurs the
     * preview, and the peer is told with add_sensitive_content.
     */
    private boolean localBlurred = false;
    /**
     * True while the peer has sent add_sensitive_content; the render observer blurs incoming peer
     * video until remove_sensitive_content arrives or this user unblurs.
     */
    private boolean refreshPending = false;
    /**
     * Set when the peer answers with response_sensitive_content; after that, face changes no
     * longer blur the local preview or notify the peer.
     */
    private boolean remoteSensitiveAcknowledged = false;
    /**
     * Set after this user unblurs; later add_sensitive_content messages no longer show the notice.
     */
    private boolean sensitiveWarningActive = false;
    /**
     * Busy flags. While a frame is being blurred, further frames are skipped rather than queued,
     * so the executor holds at most one local and one remote job.
     */
    private boolean frameProcessing = false;
    private boolean remoteFrameProcessing = false;
    MediaPlayer mp = new MediaPlayer();
    /**
     * Mirrors the last value from loadingStateLiveData; closeScreen uses it to choose between the
     * coin-sheet path and the close path.
     */
    private boolean isBuyable = false;
    public boolean shopOpened = false;
    public boolean sensitiveShownOnce = false;
    /**
     * Both are decided in onCreateView. The first billing run pays with payWithCreditOrder when
     * freeCallAvailable is set, or else with payWithSubscriptionOrder when rouletteEnabled is set,
     * and clears that flag; either flag shortens the billing interval to 30 s.
     */
    private boolean freeCallAvailable = false;
    private boolean rouletteEnabled = false;
    /**
     * Holds a delay in milliseconds copied from the billing timer. The next scheduleOffer adds it
     * once to its delay and resets it to 0.
     */
    private int pendingExtraSeconds = 0;
    /**
     * Line count last applied to the input height. It starts at 1, so afterTextChanged does
     * nothing until the text wraps.
     */
    private int lastLineCount = 1;
    /**
     * Height reached after the last line change; onInsetsApplied restores it when the keyboard
     * reopens with more than one line.
     */
    private int expandedInputHeight = 1;
    /**
     * Records whether the keyboard was up when dismissInput ran; restoreKeyboardIfNeeded reopens
     * it 300 ms after a banner or child screen goes away.
     */
    public boolean giftSheetRequested = false;
    public boolean keyboardVisible = false;
    /**
     * Keyboard height above the bottom inset, persisted through saveKeyboardHeight. Focus and taps
     * reset it to 0, so the next insets pass sees a change and moves the content.
     */
    public int keyboardHeight = 0;
    private boolean chatScrolled = false;
    public boolean inputCollapsed = false;
    private int bottomInset2 = 0;
    /**
     * Height from the input container's layout params, read on the first global layout. Line-count
     * shrinking never goes below it, and sending a message resets the input to it.
     */
    private int minInputHeight = 0;
    private boolean chatSheetExpanded = false;
    private boolean bottomSheetAnimating = false;
    /**
     * Separate main-thread handler for the 10.5 s auto-hide, so scheduleHideControls can cancel
     * only that timer.
     */
    private Handler sensitiveHandler = new Handler(Looper.getMainLooper());

    /**
     * Base-class window settings: draw behind transparent system bars, with light-icon flags off
     * and no bottom padding, so the video fills the screen and this fragment handles insets
     * itself.
     */
    public VideoCallActiveFragment() {
        drawBehind = true;
        statusBarColor = 0;
        navBarColor = 0;
        lightStatusBar = false;
        lightNavBar = false;
        useBottomPadding = false;
        fullBleed = true;
    }

    /**
     * Resetting keyboardHeight makes onInsetsApplied treat the next IME inset as new; the cursor
     * is also moved to the end of the text.
     */
    private void onInputFocusChanged(View view, boolean hasFocus) {
        if (hasFocus) {
            keyboardHeight = 0;
            binding.messageInput.setSelection(binding.messageInput.getText().length());
        }
    }

    /**
     * Consumes a gift the user could not afford. A priced gift is kept as pendingGift for
     * onCoinsPurchased and a coins banner is shown. Its hide timer is kept in the banner's tag, so
     * a second event cancels the first timer before starting a new 3 s one. In every case the
     * gifts sheet is hidden and the coin store opens.
     */
    private void onNeedCoins(OneShotEvent event) {
        EmojiItem gift = (EmojiItem) event.consume();
        if (gift != null) {
            if (gift.price > 0) {
                giftsViewModel.pendingGift = gift;
                showBannerMessage(R.string.str_gifts_need_coins_title);
                if (binding.coinsBanner.getTag() instanceof Handler) {
                    ((Handler) binding.coinsBanner.getTag()).removeCallbacksAndMessages(null);
                }
                Handler handler = new Handler(Looper.getMainLooper());
                binding.coinsBanner.setTag(handler);
                handler.postDelayed(this::hideCoinsBanner, 3000L);
                binding.coinsBanner.setOnClickListener(VideoCallActiveFragment::onCoinsBannerClick);
            }
            getChildFragmentManager().beginTransaction().hide(giftsSheet).commit();
            showBottomSheetState(false);
        }
    }

    private void setupInputFocus() {
        binding.messageInput.setOnFocusChangeListener(this::onInputFocusChanged);
        collapsedInputHeight = binding.inputContainer.getHeight();
    }

    /**
     * Handles the outcome of a coin purchase made for a gift. On success the pending gift is sent
     * only if the balance now covers it; for example, balance 40 and price 50 logs
     * GIFT_SEND_FAILED and closes the shop. On failure the gifts sheet comes back.
     */
    private void onCoinsPurchased(OneShotEvent event) {
        Boolean purchased = (Boolean) event.consume();
        if (purchased != null) {
            dismissGiftBanner();
            if (purchased) {
                EmojiItem gift = giftsViewModel.pendingGift;
                if (gift != null) {
                    if (giftsViewModel.balance < gift.price) {
                        giftsViewModel.logGiftEvent(AnalyticsEvent.GIFT_SEND_FAILED, gift);
                        giftsViewModel.closeShop(false);
                        giftsViewModel.pendingGift = null;
                        return;
                    }
                    // The peer is localUser when the signed-in user is not localUser, and
                    // remoteUser otherwise; the same choice appears in setupChat and the other
                    // send and pay calls.
                    giftsViewModel.sendGift((!isCurrentUserMatched() ? localUser : remoteUser).uid, giftsViewModel.pendingGift, channelName);
                    giftsViewModel.closeAll(true, true);
                    giftsViewModel.pendingGift = null;
                }
            }
            if (!purchased) {
                getChildFragmentManager().beginTransaction().show(giftsSheet).commit();
                giftsViewModel.pendingGift = null;
            }
        }
    }

    /**
     * Acts only while the preview is blurred. The overlay removal is posted to the main thread,
     * and remove_sensitive_content is sent only while the peer has not answered with
     * response_sensitive_content.
     */
    private void clearLocalBlur() {
        if (localBlurred) {
            localBlurred = false;
            ChocoApplication.mainHandler.post(this::removeSensitiveOverlay);
            if (!remoteSensitiveAcknowledged) {
                getAgoraEngine().sendDataMessage("{\"type\":\"remove_sensitive_content\"}");
            }
        }
    }

    /**
     * Shrinks the input back to minInputHeight first, then sends the trimmed text to otherUser.
     * Blank or whitespace-only input is not sent, and the field keeps it.
     */
    private void onSendClicked(View view) {
        if (minInputHeight > 0) {
            ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) binding.inputContainer.getLayoutParams();
            params.height = minInputHeight;
            binding.inputContainer.setLayoutParams(params);
        }
        if (binding.messageInput.getText() != null && binding.messageInput.getText().toString().trim().length() != 0) {
            String text = binding.messageInput.getText().toString().trim();
            sendMessage(otherUser.uid, text);
            binding.messageInput.setText("");
        }
    }

    private static void onGiftAnimationClick(View view) {
    }

    /**
     * Rebinds the row at the message's adapter index so status changes show; no scrolling happens
     * here.
     */
    private void scrollToMessage(ChatMessage message) {
        if (message != null) {
            int position = chatAdapter.indexOf(message);
            chatAdapter.notifyItemChanged(position);
        }
    }

    /**
     * The list's layout is reversed, so position 0 is the newest message. The incoming-message
     * count is bumped on otherUser and pushed to chatViewModel.
     */
    private void addIncomingMessage(ChatMessage message) {
        chatAdapter.addMessage(message);
        binding.chatList.scrollToPosition(0);
        OtherUser user = otherUser;
        user.inMessageCount++;
        chatViewModel.setUser(user);
    }

    /**
     * Ends the call without a dialog when the blocked user is the one chosen by isCallerRemote,
     * unless the call has already ended.
     */
    private void onUserBlocked(OtherUser user) {
        if (!callEnded && user != null && user.uid == ((OtherUser) (isCallerRemote() ? remoteUser : localUser)).uid) {
            endCallWithDialog(true);
        }
    }

    /**
     * Adding the row is posted to the main handler, and each new message restarts the auto-hide
     * timer for the controls.
     */
    private void onNewMessage(OneShotEvent event) {
        ChatMessage message = (ChatMessage) event.consume();
        if (message != null && chatAdapter != null) {
            ChocoApplication.mainHandler.post(() -> addIncomingMessage(message));
            scheduleHideControls();
        }
    }

    /**
     * Consumes the system window insets at the root so they are not passed further down; the
     * keyboard is followed separately through onInsetsApplied and the insets animation callback.
     */
    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        insets.getSystemWindowInsets();
        return insets.consumeSystemWindowInsets();
    }

    private void onMessageUpdated(OneShotEvent event) {
        scrollToMessage((ChatMessage) event.consume());
    }

    private void hideSensitiveNoticeIfVisible() {
        if (isAdded() && binding != null) {
            hideSensitiveNotice();
        }
    }

    /**
     * Taps on the peer video toggle the UI: they close the keyboard, or else fade out a visible
     * chat, or else bring the controls back. isReady gates the tap, and setReadyState(false)
     * clears it afterwards.
     */
    private void onRemoteVideoClicked(View view) {
        if (isReady()) {
            if (keyboardVisible) {
                dismissInput();
            } else if (binding.chatList.getVisibility() == View.VISIBLE) {
                hideChatDelayed();
            } else {
                scheduleHideControls();
            }
            setReadyState(false);
        }
    }

    private void showPromoCoinsNeeded() {
        showBannerMessage(R.string.str_promo_call_need_coins_title);
    }

    /**
     * Forwards touch-downs on the chat list to the video container's click handler, and returns
     * false so the list still gets the gesture for scrolling.
     */
    private boolean onChatTouch(View v, MotionEvent event) {
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            binding.remoteVideoContainer.performClick();
        }
        return false;
    }

    /**
     * Animates the chat list and input back only when they are GONE, so repeated calls do not
     * restart the animation.
     */
    private void showCallControls() {
        if (binding != null) {
            if (binding.chatList.getVisibility() == View.GONE) {
                FragmentOverlayManager.animateView(binding.chatList.getContext(), R.anim.fadeout, binding.chatList, 0, -1);
            }
            if (binding.inputContainer.getVisibility() == View.GONE) {
                FragmentOverlayManager.animateView(binding.inputContainer.getContext(), R.anim.fadeout, binding.inputContainer, 0, -1);
            }
        }
    }

    /**
     * Camera switching is kept for star users. Other users are sent to the VIP purchase screen,
     * and its result comes back through onCameraSwapResult.
     */
    private void onCameraSwapClicked(View view) {
        AnalyticsTracker.logEvent(AnalyticsEvent.CAM_SWAP_TRY);
        if (!ChocoApplication.getInstance().getDataManager().getCurrentUser().isStar) {
            AnalyticsTracker.logEvent(AnalyticsEvent.CAM_SWAP_FAILED);
            ShopAnalytics.fromScreen = "active_videocall";
            Navigator.showBuySubscriptionVip(this, "active_videocall");
        } else {
            AnalyticsTracker.logEvent(AnalyticsEvent.CAM_SWAP_SUCCESS);
            if (getRtcEngine2() != null) {
                getRtcEngine2().switchCamera();
            }
        }
    }

    /**
     * Runs 10.5 s after the last activity. While the adapter still has visible messages it re-arms
     * the timer instead of hiding the chat.
     */
    private void fadeInControls() {
        if (chatAdapter != null && chatAdapter.hasVisibleMessages()) {
            scheduleHideControls();
            return;
        }
        if (binding != null && binding.chatList.getVisibility() == View.VISIBLE) {
            FragmentOverlayManager.animateView(binding.chatList.getContext(), R.anim.fadein, binding.chatList, 0, View.GONE);
        }
    }

    /**
     * Result of the VIP purchase started by the camera button. On success the camera switches if
     * the call is still live. If the call ended in the meantime, the screen closes with the
     * after-call offer whatever the result.
     */
    private void onCameraSwapResult(OneShotEvent event) {
        Pair pair = (Pair) event.consume();
        if (pair != null) {
            if ((Boolean) pair.first) {
                if (!callEnded) {
                    getRtcEngine2().switchCamera();
                } else {
                    postClose(true);
                }
            } else if (callEnded) {
                postClose(true);
            }
        }
    }

    private void hideGiftBanner() {
        binding.sensitiveBanner.clearAnimation();
        binding.sensitiveBanner.setVisibility(View.GONE);
    }

    private static void onCloseDialogDismissed() {
    }

    private static void onBannerClick(View v) {
    }

    /**
     * Yes path of the dialog shown while the sheet is expanded. It reports an unpaid roulette,
     * hides the sheet and hands back to the activity.
     */
    private void onBackPressedInCall() {
        if (isRouletteCall) {
            rouletteViewModel.finishRoulette(!roulettePaid);
        }
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        dismissGiftBanner();
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    /**
     * Shows the peer-sensitive banner in the alt flow, but never over a gift animation or the
     * coins banner.
     */
    private void animateGiftBannerIn() {
        if (binding != null && binding.sensitiveBanner.getVisibility() != View.VISIBLE && binding.giftAnimation.getVisibility() != View.VISIBLE
                && binding.coinsBanner.getVisibility() != View.VISIBLE) {
            binding.sensitiveBanner.clearAnimation();
            FragmentOverlayManager.animateView(binding.sensitiveBanner.getContext(), R.anim.fadeout, binding.sensitiveBanner, 0, 0);
        }
    }

    /**
     * Passes 2 to showAppReviewIfNeeded on the top fragment; shouldShowMenu posts it after a call
     * that showed remote video.
     */
    private static void showMinuteOfferDialog() {
        Navigator.showAppReviewIfNeeded(FragmentNavigator.getTopFragment(), 2);
    }

    /**
     * Skipped while the keyboard is open; GiftButtonAnimationListener receives the animation
     * callbacks.
     */
    private void animateGiftButton() {
        if (binding != null && !keyboardVisible) {
            binding.giftButton.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(binding.giftButton.getContext(), R.anim.gift_btn_anim_1);
            animation.setAnimationListener(new GiftButtonAnimationListener(this));
            binding.giftButton.startAnimation(animation);
        }
    }

    private static void logCloseDialogNo() {
        AnalyticsTracker.logEvent(AnalyticsEvent.CLOSE_VIDEOCALL_DIALOG_NO);
    }

    /**
     * Runs on Application.executorService from endCall. It needs both users set, and reports the
     * uid chosen by isCallerRemote with the channel and the counted seconds.
     */
    private void enqueueCallFinish() {
        if (remoteUser != null && localUser != null) {
            VideoCallFinishWorker.enqueue((isCallerRemote() ? remoteUser : localUser).uid, channelName, callSeconds);
        }
    }

    /**
     * Confirmed hang-up. It logs a manual end, marks userEndedCall so closeScreen skips the coin
     * offers, then ends with offerAfterCall false, since only the dialog path with skipDialog
     * false reaches here.
     */
    private void onCloseDialogYes(boolean skipDialog) {
        AnalyticsTracker.logEvent(AnalyticsEvent.CLOSE_VIDEOCALL_DIALOG_YES);
        endCallWithReason("manually");
        userEndedCall = true;
        endCall(skipDialog);
    }

    private void removeSensitiveOverlay() {
        removeSensitiveWarning();
    }

    private void onLocalSensitiveDetected() {
        showSensitiveWarning();
    }

    private static void showChatUnavailable(View view) {
        ChocoApplication.getInstance().showResToastWithDuration(R.string.str_video_call_chat_unavailable, 1);
    }

    /**
     * Runs once the first remote frame arrives. Face detection is turned on here, so
     * onFacePositionChanged starts firing, and the gift button shows only when the registry has
     * items and the peer accepts gifts.
     */
    private void showRemoteVideo() {
        binding.remoteVideoLayout.setAlpha(1.0f);
        if (getRtcEngine2() == null) {
            return;
        }
        getRtcEngine2().enableFaceDetection(true);
        if (EmojiRegistry.items.size() > 0 && (!isCurrentUserMatched() && ((OtherUser) localUser).giftsAvailable
                || isCurrentUserMatched() && ((OtherUser) remoteUser).giftsAvailable)) {
            showGiftButton();
        }
        binding.inputContainer.setVisibility(View.VISIBLE);
        binding.inputContainer.startAnimation(AnimationUtils.loadAnimation(binding.inputContainer.getContext(), R.anim.fadeout));
        // Chat is disabled when the peer's videoCallDialogs is false. For a signed-in localUser
        // this reads remoteUser, otherwise localUser; taps on the input then only show a toast.
        if ((isCurrentUserMatched() || !((OtherUser) localUser).videoCallDialogs) && (!isCurrentUserMatched() || !((OtherUser) remoteUser).videoCallDialogs)) {
            binding.sendButton.setEnabled(false);
            binding.messageInput.setAlpha(0.5f);
            binding.sendButton.setAlpha(0.5f);
            View.OnClickListener listener = VideoCallActiveFragment::showChatUnavailable;
            binding.sendButton.setClickable(false);
            binding.messageInput.setFocusable(false);
            binding.messageInput.setOnClickListener(listener);
            binding.inputContainer.setOnClickListener(listener);
        }
    }

    /**
     * System message types in this file: 1 is the prohibited note, 2 the local sensitive warning,
     * 3 the peer sensitive notice.
     */
    private void removeSensitiveWarning() {
        if (isAdded()) {
            if (chatAdapter != null) {
                chatAdapter.removeSystemMessage(2);
            }
        }
    }

    /**
     * Fills the 15-unit progress over 14.5 s, just under the 15 s that the per-second task counts
     * for the trial.
     */
    private void startRouletteProgress() {
        binding.rouletteProgress.setProgressWithAnimation(15.0f, 14500L, new LinearInterpolator());
    }

    private void removeProhibitedNote() {
        if (chatAdapter != null) {
            chatAdapter.removeSystemMessage(1);
        }
    }

    /**
     * Runs on a background executor after the first remote frame, for a male user on a roulette
     * call. In the 15-second mode it pays the roulette order at once and starts the progress bar.
     * Otherwise it may schedule an immediate offer both before and after paying. A failed payment
     * ends the call with reason unknown.
     */
    private void checkRouletteEligibility() {
        if (FeatureFlags.isFifteenSecondRoulette()) {
            if (!callManager.payRouletteOrder((!isCurrentUserMatched() ? localUser : remoteUser).uid, channelName)) {
                endCallWithReason("unknown");
                callViewModel.finishCall(false, false);
            } else {
                ChocoApplication.mainHandler.post(this::startRouletteProgress);
            }
        } else {
            if (FeatureFlags.isAltCallFlow() && showOfferTask == null) {
                LiveData<Integer> balance = callManager.minutesBalanceLiveData;
                // Predicts the balance after paying. For example, balance 30, rouletteCallPrice 20
                // and minutePrice 15 gives 10 < 15, so an immediate offer is queued before the
                // order is paid.
                if (balance != null && balance.getValue() - BillingViewModel.rouletteCallPrice < BillingViewModel.minutePrice && !callEnded) {
                    scheduleOffer(true);
                }
            }
            if (!callManager.payRouletteOrder((!isCurrentUserMatched() ? localUser : remoteUser).uid, channelName)) {
                endCallWithReason("unknown");
                callViewModel.finishCall(false, false);
            } else if (showOfferTask == null) {
                LiveData<Integer> balance = callManager.minutesBalanceLiveData;
                if (balance != null && balance.getValue() < BillingViewModel.minutePrice && !callEnded) {
                    scheduleOffer(true);
                }
            }
        }
    }

    /**
     * The alt flow fades a banner through mainHandler2; otherwise the type 3 system message is
     * removed from the chat.
     */
    private void hideSensitiveNotice() {
        if (isAdded()) {
            if (FeatureFlags.isAltCallFlow()) {
                mainHandler2.post(this::fadeOutSensitiveBanner);
            } else if (chatAdapter != null) {
                chatAdapter.removeSystemMessage(3);
            }
        }
    }

    private void onRoundStart() {
        showProhibitedNote();
    }

    private void onProhibitedNoteTimeout() {
        removeProhibitedNote();
    }

    /**
     * closeScreen touches views and fragment navigation, so it is always posted to the main
     * handler.
     */
    private void postClose(boolean offerAfterCall) {
        ChocoApplication.mainHandler.post(() -> closeScreen(offerAfterCall));
    }

    private void onSensitiveRemoved() {
        hideSensitiveNotice();
    }

    /**
     * Calls that end before the first counted second log nothing.
     */
    private void endCallWithReason(String reason) {
        if (callSeconds == 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("reason", reason);
        bundle.putInt("duration", callSeconds);
        AnalyticsTracker.logEventWithBundle(AnalyticsEvent.VIDEOCALL_ACTIVE_END_CALL, bundle);
    }

    private void onSensitiveResponse() {
        hideSensitiveNotice();
    }

    /**
     * Unmutes the microphone that onViewCreated muted, now that the peer has joined, then attaches
     * the peer's renderer to the video container.
     */
    private void onUserJoinedVideo(int uid) {
        if (getRtcEngine2() == null) {
            return;
        }
        getRtcEngine2().muteLocalAudioStream(false);
        setupRemoteVideo2(uid, binding.remoteVideoContainer);
    }

    /**
     * Used when the fragment is recreated from saved state: onViewCreated marks the call ended and
     * calls this after 200 ms.
     */
    private void closeRestored() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    private static void onRemoteVideoLayoutClick(View view) {
    }

    public static void setCallTimestamp(long timestamp) {
        callTimestamp = timestamp;
    }

    /**
     * Closes gifts, shop and keyboard before asking for confirmation.
     */
    private void onEndCallClicked(View view) {
        giftsViewModel.closeAll(true, true);
        dismissInput();
        endCallWithDialog(false);
    }

    /**
     * Opens the coin store from the shop button. shopOpened tells the sheet callback not to report
     * a gifts-sheet hide when the store closes.
     */
    private void onShopClicked(View v) {
        if (callEnded) {
            return;
        }
        giftsViewModel.pendingGift = null;
        ShopAnalytics.logShopEvent(AnalyticsEvent.SHOP_OPEN, "videocall_active_scr", ShopAnalytics.shopType, null);
        if (giftsViewModel.shopOpen) {
            giftsViewModel.closeAll(true, true);
        }
        shopOpened = true;
        showBottomSheetState(false);
        dismissInput();
    }

    /**
     * The send icon reflects whether there is text, and the field background reflects whether the
     * keyboard is up; each update also resets the auto-hide timer.
     */
    private void updateSendButtonState() {
        binding.sendButton.setImageResource(binding.messageInput.getText().length() > 0
                ? R.drawable.ic_video_call_chat_send_active
                : R.drawable.ic_video_call_chat_send_inactive);
        binding.inputContainer.setBackgroundResource(keyboardVisible
                ? R.drawable.video_call_chat_input_field_bg_active
                : R.drawable.video_call_chat_input_field_bg_inactive);
        scheduleHideControls();
    }

    /**
     * Reopens the keyboard 300 ms later, but only if dismissInput found it open.
     */
    private void restoreKeyboardIfNeeded() {
        if (giftSheetRequested) {
            ChocoApplication.mainHandler.postDelayed(this::showKeyboard, 300L);
        }
    }

    /**
     * When the event reports false after the call ended and checkCallMinutes returns false, the
     * coin sheet opens unless it is already expanded.
     */
    private void onFreeCallChanged(OneShotEvent event) {
        Boolean value = (Boolean) event.consume();
        if (value != null) {
            isBuyable = value;
            if (!value && callEnded && !callManager.checkCallMinutes(false, "") && bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                showNeedCoinsSheet();
            }
        }
    }

    // Grows or shrinks the input field by whole lines, up to six lines
    private void onLineCountChanged(int lineCount) {
        // With a line height of 40: going from 1 to 3 lines adds 80; jumping to 7 sets six lines
        // plus 24 dp; 6 to 7 in one step leaves the height alone; 4 to 3 subtracts 40; dropping
        // two or more lines, or reaching 1, restores collapsedInputHeight.
        ViewGroup.MarginLayoutParams params = (ConstraintLayout.LayoutParams) binding.inputContainer.getLayoutParams();
        int previous = lastLineCount;
        if (lineCount > previous) {
            if (lineCount - previous > 1) {
                if (lineCount >= 6) {
                    params.height = binding.messageInput.getLineHeight() * 6 + FragmentOverlayManager.dpToPx(getActivity(), 24);
                } else {
                    params.height += (lineCount - previous) * binding.messageInput.getLineHeight();
                }
            } else if (lineCount <= 6 && previous >= 1) {
                params.height += binding.messageInput.getLineHeight();
            }
        } else if (lineCount < previous) {
            if (previous - lineCount > 1) {
                if (lineCount <= 6) {
                    params.height = collapsedInputHeight;
                }
            } else if (lineCount < 6 && lineCount > 1) {
                params.height -= binding.messageInput.getLineHeight();
            } else if (lineCount == 1) {
                params.height = collapsedInputHeight;
            }
        }
        lastLineCount = lineCount;
        int height = params.height;
        int minHeight = minInputHeight;
        // The result never falls below the layout height read on first layout.
        if (height < minHeight) {
            params.height = minHeight;
        }
        // Saved so onInsetsApplied can restore the expanded height when the keyboard opens again.
        expandedInputHeight = params.height;
        binding.inputContainer.invalidate();
        binding.inputContainer.requestLayout();
    }

    /**
     * Next button on the roulette panel. It acts only while the overlay is not visible, and then
     * calls finishRoulette(false) and finishCall.
     */
    private void onRouletteConfirm(View view) {
        if (binding.rouletteOverlay.getVisibility() != View.VISIBLE) {
            rouletteViewModel.finishRoulette(false);
            callViewModel.finishCall(false, false);
        }
    }

    /**
     * Moves the input, chat and gift button together by the same offset; any running gift-button
     * animation is cleared.
     */
    private void setContentTranslation(float translation) {
        binding.inputContainer.setTranslationY(translation);
        binding.chatList.setTranslationY(translation);
        binding.giftButton.setTranslationY(translation);
        if (binding.giftButton.getAnimation() != null) {
            binding.giftButton.clearAnimation();
        }
    }

    private void onRouletteCancel(View view) {
        rouletteViewModel.finishRoulette(false);
        callViewModel.finishCall(false, false);
    }

    /**
     * Configures the engine with the entry at index 4 of ConstantApp.VIDEO_DIMENSIONS, after
     * resetting the data stream id.
     */
    private void configEngine(int role) {
        VideoEncoderConfiguration.VideoDimensions[] dimensions = ConstantApp.VIDEO_DIMENSIONS;
        int lastIndex = dimensions.length - 1;
        VideoEncoderConfiguration.VideoDimensions dimension = dimensions[4];
        getAgoraEngine().resetStreamId();
        getAgoraEngine().configEngine(role, dimension);
    }

    /**
     * Closes the 15-second roulette card and starts billing; the first billing run is posted
     * without delay, so it charges at once.
     */
    private void onHideRouletteClick(View view) {
        binding.roulettePanel.setVisibility(View.GONE);
        binding.rouletteOverlay.setVisibility(View.GONE);
        startBuyMinuteTimer();
    }

    /**
     * Leaves the channel stored in the engine config and stops the local preview.
     */
    private void leaveVideoChannel() {
        getAgoraEngine().leaveChannel(getEngineConfig2().mChannel);
        getAgoraEngine().preview(false, null, 0);
    }

    private void muteLocalAudio() {
        if (getRtcEngine2() != null) {
            getRtcEngine2().muteLocalAudioStream(true);
        }
    }

    /**
     * Camera and microphone are both needed. A blocked or denied result ends the call without a
     * dialog; a grant marks the call connected and joins the channel.
     */
    private void checkPermissionsAndJoin() {
        String[] permissions = {"android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
        Permissions.check(getActivity(), permissions, null, null,
                PermissionHelper.requestPermissions(getActivity(), new PermissionHandler() {
            @Override
            public boolean onBlocked(Context context, ArrayList<String> blockedList) {
                endCallWithDialog(true);
                return true;
            }

            @Override
            public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                endCallWithDialog(true);
            }

            @Override
            public void onGranted() {
                callViewModel.onCallConnected();
                joinChannel2();
            }
        }, permissions, channelKey));
    }

    /**
     * Used for a fake call 500 ms after acceptance; it posts an insufficient-balance event tagged
     * with channelKey.
     */
    private void openShop() {
        BillingViewModel callManager = this.callManager;
        if (callManager != null) {
            callManager.postInsufficientBalance(channelKey);
        }
    }

    /**
     * Installs the frame observer that blurs video for sensitive content, plus the unblur handler.
     * With no engine the call ends at once.
     */
    protected void registerFrameObservers() {
        if (getRtcEngine2() == null) {
            endCall(true);
            return;
        }
        getRtcEngine2().registerVideoFrameObserver(new IVideoFrameObserver() {
            private void hideLocalBlur() {
                binding.localBlurImage.setVisibility(View.GONE);
            }

            // Main-thread half of local blurring. It shows the new drawable only if the preview is
            // still blurred, recycles the bitmap it replaces, and frees the busy flag so the next
            // captured frame can be processed.
            private void showLocalBlur(Drawable drawable, Bitmap previous) {
                if (getActivity() != null && !getActivity().isFinishing() && rootView != null) {
                    if (localBlurred) {
                        binding.localBlurImage.setImageDrawable(drawable);
                        if (previous != null) {
                            previous.recycle();
                        }
                        if (binding.localBlurImage.getVisibility() != View.VISIBLE) {
                            binding.localBlurImage.setVisibility(View.VISIBLE);
                        }
                    } else {
                        binding.localBlurImage.setVisibility(View.GONE);
                    }
                    frameProcessing = false;
                }
            }

            // Executor half: it copies the I420 planes into a bitmap, releases the engine buffer,
            // rotates by 270 degrees and mirrors horizontally about the centre, then blurs with
            // radius 25. Each intermediate bitmap is recycled once the next step has its copy. A
            // null blur result frees the busy flag at once, so a later frame is tried.
            private void processCaptureFrame(VideoFrame frame) {
                try {
                    VideoFrame.I420Buffer buffer = frame.getBuffer().toI420();
                    int width = buffer.getWidth();
                    int height = buffer.getHeight();
                    byte[] data = YUVUtils.toWrappedI420(buffer.getDataY(), buffer.getDataU(), buffer.getDataV(), width,
                            height, buffer.getStrideY(), buffer.getStrideU(), buffer.getStrideV());
                    Bitmap bitmap = YUVUtils.i420ToBitmap(width, height, 0, data.length, data, buffer.getStrideY(),
                            buffer.getStrideU(), buffer.getStrideV());
                    buffer.release();
                    Matrix matrix = new Matrix();
                    matrix.setRotate(270.0f);
                    matrix.postScale(-1.0f, 1.0f, width / 2, height / 2);
                    Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
                    bitmap.recycle();
                    Bitmap previous = localBlurBitmap;
                    localBlurBitmap = YUVUtils.blur(ChocoApplication.getInstance(), rotated, 25.0f);
                    rotated.recycle();
                    if (localBlurBitmap == null) {
                        frameProcessing = false;
                        return;
                    }
                    Drawable drawable = new BitmapDrawable(ChocoApplication.getInstance().getResources(), localBlurBitmap);
                    faceHandler.post(() -> showLocalBlur(drawable, previous));
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            // Same as showLocalBlur for the peer's video; remoteFrameProcessing is cleared even
            // when the activity is gone.
            private void showRemoteBlurFrame(Drawable drawable, Bitmap previous) {
                if (getActivity() != null && !getActivity().isFinishing() && rootView != null) {
                    if (refreshPending) {
                        binding.remoteBlurImage.setImageDrawable(drawable);
                        if (previous != null) {
                            previous.recycle();
                        }
                        if (binding.remoteBlurImage.getVisibility() != View.VISIBLE) {
                            binding.remoteBlurImage.setVisibility(View.VISIBLE);
                        }
                    } else {
                        binding.remoteBlurImage.setVisibility(View.GONE);
                    }
                    remoteFrameProcessing = false;
                    return;
                }
                remoteFrameProcessing = false;
            }

            // Peer frames are blurred without rotation or mirroring, unlike captured frames.
            private void processRenderFrame(VideoFrame frame) {
                try {
                    VideoFrame.I420Buffer buffer = frame.getBuffer().toI420();
                    int width = buffer.getWidth();
                    int height = buffer.getHeight();
                    byte[] data = YUVUtils.toWrappedI420(buffer.getDataY(), buffer.getDataU(), buffer.getDataV(), width,
                            height, buffer.getStrideY(), buffer.getStrideU(), buffer.getStrideV());
                    Bitmap bitmap = YUVUtils.i420ToBitmap(width, height, 0, data.length, data, buffer.getStrideY(),
                            buffer.getStrideU(), buffer.getStrideV());
                    buffer.release();
                    Bitmap previous = remoteBlurBitmap;
                    remoteBlurBitmap = YUVUtils.blur(ChocoApplication.getInstance(), bitmap, 25.0f);
                    bitmap.recycle();
                    Drawable drawable = new BitmapDrawable(ChocoApplication.getInstance().getResources(), remoteBlurBitmap);
                    faceHandler.post(() -> showRemoteBlurFrame(drawable, previous));
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            private void hideRemoteBlur() {
                if (getActivity() != null && !getActivity().isFinishing() && rootView != null) {
                    binding.remoteBlurImage.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean getMirrorApplied() {
                return false;
            }

            @Override
            public int getObservedFramePosition() {
                return 3;
            }

            @Override
            public boolean getRotationApplied() {
                return false;
            }

            @Override
            public int getVideoFormatPreference() {
                return 0;
            }

            @Override
            public int getVideoFrameProcessMode() {
                return 0;
            }

            // Starts a blur job only while the preview is blurred and the peer has not
            // acknowledged; otherwise it hides any leftover blur image. It returns true in every
            // case.
            @Override
            public boolean onCaptureVideoFrame(int sourceType, VideoFrame frame) {
                if (!remoteSensitiveAcknowledged && localBlurred) {
                    if (frameProcessing) {
                        return true;
                    }
                    frameProcessing = true;
                    backgroundExecutor.execute(() -> processCaptureFrame(frame));
                    return true;
                }
                if (binding != null && binding.localBlurImage.getVisibility() == View.VISIBLE) {
                    faceHandler.post(this::hideLocalBlur);
                }
                frameProcessing = false;
                return true;
            }

            @Override
            public boolean onMediaPlayerVideoFrame(VideoFrame frame, int mediaPlayerId) {
                return false;
            }

            @Override
            public boolean onPreEncodeVideoFrame(int sourceType, VideoFrame frame) {
                return false;
            }

            // Blurs peer frames while refreshPending is set; once it clears, the blur image is
            // hidden through faceHandler.
            @Override
            public boolean onRenderVideoFrame(String channelId, int uid, VideoFrame frame) {
                if (refreshPending) {
                    if (remoteFrameProcessing) {
                        return true;
                    }
                    remoteFrameProcessing = true;
                    backgroundExecutor.execute(() -> processRenderFrame(frame));
                } else {
                    if (binding.remoteBlurImage.getVisibility() == View.VISIBLE) {
                        faceHandler.post(this::hideRemoteBlur);
                    }
                    remoteFrameProcessing = false;
                }
                return true;
            }
        });
        // Unblur lasts for the rest of the call: it tells the peer, clears the local blur, blocks
        // further notices, removes the frame observer, turns off face detection and hides both
        // blur images.
        callViewModel.unblurEvent.observe(getViewLifecycleOwner(), new Observer<OneShotEvent<Boolean>>() {
            private void onUnblurred() {
                hideSensitiveNotice();
            }

            @Override
            public void onChanged(OneShotEvent<Boolean> event) {
                Boolean unblur = event.consume();
                if (unblur != null && unblur && getRtcEngine2() != null) {
                    // Because of this guard and setReadyState(false), a second unblur event is
                    // ignored until isReady is true again.
                    if (!isReady()) {
                        return;
                    }
                    setReadyState(false);
                    AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_ACTIVE_SCR_SENS_UNBLUR);
                    getAgoraEngine().sendDataMessage("{\"type\":\"response_sensitive_content\"}");
                    clearLocalBlur();
                    sensitiveWarningActive = true;
                    refreshPending = false;
                    getRtcEngine2().registerVideoFrameObserver(null);
                    getRtcEngine2().enableFaceDetection(false);
                    binding.remoteBlurImage.setVisibility(View.GONE);
                    binding.localBlurImage.setVisibility(View.GONE);
                    ChocoApplication.mainHandler.post(this::onUnblurred);
                }
            }
        });
        // Only the alt flow wires the sensitive-content button to requestUnblur.
        if (FeatureFlags.isAltCallFlow()) {
            binding.sensitiveContentButton.setOnClickListener(this::requestUnblur);
        }
    }

    /**
     * Handles the receiver accepting. For a real call, a male user must pass checkCallMinutes with
     * channelKey as source; otherwise the fake-call flag is cleared and nothing is joined. Then
     * permissions are checked and the channel is joined. A fake call instead opens the shop after
     * 500 ms.
     */
    private void onCallAccepted(OneShotEvent event) {
        Boolean accepted = (Boolean) event.consume();
        if (accepted != null && accepted) {
            if (!callViewModel.isFakeCall()) {
                if ("M".equals(ChocoApplication.getInstance().getDataManager().getCurrentUser().sexId)) {
                    // Also stores channelKey as callSource, which showAfterCallOffer uses later.
                    String source = callSource = channelKey;
                    BillingViewModel callManager = this.callManager;
                    if (callManager != null && !callManager.checkCallMinutes(false, source)) {
                        callViewModel.setFakeCall(false);
                        return;
                    }
                }
                checkPermissionsAndJoin();
            } else {
                callViewModel.setFakeCall(false);
                ChocoApplication.mainHandler.postDelayed(this::openShop, 500L);
            }
        }
    }

    /**
     * All sheets share one container. An empty placeholder replaces whatever was there, then the
     * coin store is added, plus the gifts sheet if gifts are on, and they are switched with show
     * and hide transactions.
     */
    private void setupBottomSheets(boolean withGifts) {
        getChildFragmentManager().beginTransaction().replace(R.id.bottom_sheet_container, new EmptySheetFragment(), EmptySheetFragment.class.getCanonicalName()).commit();
        coinsStore = new CoinsStoreFragment();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.bottom_sheet_container, coinsStore, CoinsStoreFragment.class.getCanonicalName());
        transaction.commit();
        if (withGifts) {
            giftsSheet = new GiftsSheetFragment();
            FragmentTransaction giftsTransaction = getChildFragmentManager().beginTransaction();
            giftsTransaction.add(R.id.bottom_sheet_container, giftsSheet, GiftsSheetFragment.class.getCanonicalName());
            giftsTransaction.commit();
        }
        bottomSheet = BottomSheetBehavior.from(binding.bottomSheetContainer);
        bottomSheet.setHideable(true);
        bottomSheet.setExpandedOffset(0);
        // Peek height is 55% of the real screen height; for example, 2400 px gives 1320, and
        // sheetOffsetView sits 16 dp above that.
        bottomSheet.setPeekHeight((int) (FragmentOverlayManager.getRealDisplayMetrics(getActivity()).heightPixels * 0.55f));
        ((ViewGroup.MarginLayoutParams) binding.sheetOffsetView.getLayoutParams()).bottomMargin = bottomSheet.getPeekHeight()
                + ChocoApplication.getInstance().dpToPx(16);
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        bottomSheet.setSkipCollapsed(true);
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            private void expandSheet() {
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            }

            private void closeFromSheet(Activity activity) {
                if (isRouletteCall) {
                    rouletteViewModel.finishRoulette(!roulettePaid);
                }
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                activity.onBackPressed();
            }

            @Override
            public void onSlide(View sheet, float slideOffset) {
            }

            // During the call, hiding the sheet reports a gifts-sheet close unless the store was
            // opened from the shop button. After the call ended and checkCallMinutes returns
            // false, a hidden sheet asks whether to leave (No re-expands, Yes closes) and an open
            // or moving sheet shows the need-coins banner. Otherwise the screen goes back.
            @Override
            public void onStateChanged(View sheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN && binding.coinsBanner.getVisibility() == View.VISIBLE) {
                    binding.coinsBanner.setVisibility(View.GONE);
                }
                if (!callEnded) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        if (!shopOpened) {
                            giftsViewModel.onSheetHidden(true);
                        }
                        dismissGiftBanner();
                        shopOpened = false;
                    }
                } else {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        if (!callManager.checkCallMinutes(false, "")) {
                            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                                FragmentOverlayManager.showDialogByResIds(FragmentNavigator.getTopFragment(), R.string.str_video_call_close_dialog_title, 0,
                                        R.string.str_profile_delete_media_no,
                                        R.string.str_profile_delete_media_yes, this::expandSheet,
                                        () -> closeFromSheet(activity));
                                binding.coinsBanner.setVisibility(View.GONE);
                            } else if (newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_DRAGGING
                                    || newState == BottomSheetBehavior.STATE_SETTLING) {
                                showBannerMessage(R.string.str_promo_call_need_coins_title);
                            }
                        } else {
                            activity.onBackPressed();
                        }
                    }
                }
            }
        });
        // Gift events are observed only when gifts are on, since giftsSheet is created only then.
        if (withGifts) {
            binding.giftButton.setOnClickListener(this::onGiftButtonClicked);
            giftsViewModel.giftsVisibility.observe(getViewLifecycleOwner(), this::onGiftsVisibilityChanged);
            giftsViewModel.giftSelectedEvent.observe(getViewLifecycleOwner(), this::onGiftSelected);
            giftsViewModel.giftSendResult.observe(getViewLifecycleOwner(), this::onGiftSendResult);
            giftsViewModel.needCoinsEvent.observe(getViewLifecycleOwner(), this::onNeedCoins);
            giftsViewModel.purchaseCompletedEvent.observe(getViewLifecycleOwner(), this::onCoinsPurchased);
            binding.giftAnimation.setOnClickListener(VideoCallActiveFragment::onGiftAnimationClick);
        }
    }

    /**
     * Gift messages carry only a JSON attachment with the gift id and no text, with systemType 0.
     */
    private void sendGiftMessage(String giftId) {
        addLocalMessage(null, "{\"obj_type\":\"gift\",\"gift_id\":\"" + giftId + "\"}", 0);
    }

    /**
     * Close result from the offer screen. Both branches end the call without a dialog. A true
     * first value also logs a manual end and stores the second value in endRequested, which
     * decides whether after-call offers appear.
     */
    private void onCallOfferResponse(OneShotEvent event) {
        Pair pair = (Pair) event.consume();
        if (pair != null) {
            if ((Boolean) pair.first) {
                endCallWithReason("manually");
                endRequested = (Boolean) pair.second;
                endCallWithDialog(true);
            } else {
                endCallWithDialog(true);
            }
        }
    }

    /**
     * The drawable on the user-name text opens the profile of the user chosen by isCallerRemote
     * and closes gifts and keyboard; block events from userViewModel are observed here too.
     */
    private void setupGestures() {
        binding.userNameText.setOnTouchListener(new DrawableClickListener() {
            @Override
            protected void onDrawableClick(View view, int action) {
                if (isReady()) {
                    giftsViewModel.closeAll(true, true);
                    Navigator.openUserProfile(VideoCallActiveFragment.this,
                            (OtherUser) (isCallerRemote() ? remoteUser : localUser), "videocall_active_scr");
                    setReadyState(false);
                    dismissInput();
                }
            }
        });
        userViewModel.snackbar.observe(getViewLifecycleOwner(), this::onUserBlocked);
    }

    /**
     * Local-only chat rows, such as gifts and system notes, go through callViewModel.addMessage
     * rather than the server. time is in seconds and timestamp in milliseconds, so 12345678 ms
     * gives time "12345"; muid and sortId come from the adapter's next id.
     */
    private void addLocalMessage(String text, String payload, int systemType) {
        try {
            ChatMessage message = new ChatMessage();
            long currentTimeMillis = System.currentTimeMillis();
            message.type = 1;
            message.status = 1;
            message.time = String.valueOf(currentTimeMillis / 1000L);
            message.timestamp = currentTimeMillis;
            message.otherUser = otherUser;
            if (!TextUtils.isEmpty(payload)) {
                message.setAttachJson(new JSONObject(payload));
            }
            if (!TextUtils.isEmpty(text)) {
                message.message = text;
            }
            message.sent = true;
            long id = chatAdapter.nextMessageId();
            message.muid = id;
            message.muid = id;
            message.sortId = id;
            message.systemType = systemType;
            callViewModel.addMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs 120 s after a fake call starts, and ends it only if this screen is still on top and the
     * call is still fake.
     */
    private void endFakeCall() {
        if (FragmentNavigator.getTopFragment() instanceof VideoCallActiveFragment && callViewModel.isFakeCall()) {
            callViewModel.setFakeCall(false);
            endCallWithDialog(true);
        }
    }

    /**
     * The repeat reposts itself only while binding exists and the call is live, so the loop stops
     * on its own after endCall; it animates only if the button is visible at that moment.
     */
    private void showGiftButton() {
        binding.giftButton.setVisibility(View.VISIBLE);
        binding.giftButton.startAnimation(AnimationUtils.loadAnimation(binding.giftButton.getContext(), R.anim.gift_btn_appears));
        giftsViewModel.logEvent(AnalyticsEvent.GIFTS_SHOP_BTN_SHOWN);
        // Repeats the gift button animation every 20 seconds while the call is active
        ChocoApplication.mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (binding != null && !callEnded) {
                    if (binding.giftButton.getVisibility() == View.VISIBLE) {
                        scheduleGiftButtonAnimation();
                    }
                    ChocoApplication.mainHandler.postDelayed(this, 20000L);
                }
            }
        }, 20000L);
    }

    /**
     * Does nothing once detached; otherwise it hides the coins banner and may reopen the keyboard.
     */
    private void dismissGiftBanner() {
        if (!isAdded()) {
            return;
        }
        binding.coinsBanner.setVisibility(View.GONE);
        restoreKeyboardIfNeeded();
    }

    private void fadeOutSensitiveBanner() {
        if (binding != null && binding.sensitiveBanner.getVisibility() != View.GONE) {
            binding.sensitiveBanner.clearAnimation();
            FragmentOverlayManager.animateView(binding.sensitiveBanner.getContext(), R.anim.fadein, binding.sensitiveBanner, 0, View.GONE);
        }
    }

    /**
     * Two inset paths: the root listener consumes system insets, and the animation callback on the
     * input container follows the IME frame by frame so chat, input and gift button move with the
     * keyboard.
     */
    private void setupInsetsAnimation() {
        ViewCompat.setOnApplyWindowInsetsListener(rootView, VideoCallActiveFragment::applyWindowInsets);
        WindowInsetsAnimationCompat.Callback callback = new WindowInsetsAnimationCompat.Callback(0) {
            @Override
            public void onEnd(WindowInsetsAnimationCompat animation) {
                bottomSheetAnimating = false;
                if (!inputCollapsed) {
                    if (!keyboardVisible) {
                        setContentTranslation(0.0f);
                        chatScrolled = false;
                    } else {
                        // If the IME ended lower than the saved height, the saved height wins. For
                        // example, imeBottom 700, keyboardHeight 760 and bottomInset 60 translate
                        // by -700.
                        if (imeBottom < keyboardHeight) {
                            imeBottom = keyboardHeight;
                        }
                        setContentTranslation((imeBottom - bottomInset) * -1);
                        chatScrolled = true;
                    }
                } else if (chatSheetExpanded) {
                    if (inputCollapsed) {
                        chatSheetExpanded = false;
                        inputCollapsed ^= true;
                    }
                }
            }

            @Override
            public void onPrepare(WindowInsetsAnimationCompat animation) {
                bottomSheetAnimating = true;
            }

            @Override
            public WindowInsetsCompat onProgress(WindowInsetsCompat insets, List<WindowInsetsAnimationCompat> animations) {
                // Records the IME height each frame. Once the keyboard has settled
                // (keyboardVisible and chatScrolled) it leaves the translation alone; otherwise
                // content rises by the part of the IME above the bottom inset, so ime 500 with
                // inset 60 gives -440.
                Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
                imeBottom = ime.bottom;
                if (keyboardVisible && chatScrolled) {
                    return insets;
                }
                if (!inputCollapsed) {
                    int bottom = ime.bottom;
                    if (bottom > bottomInset) {
                        setContentTranslation((bottom - bottomInset) * -1);
                    } else {
                        setContentTranslation(0.0f);
                    }
                }
                return insets;
            }

            @Override
            public WindowInsetsAnimationCompat.BoundsCompat onStart(WindowInsetsAnimationCompat animation,
                    WindowInsetsAnimationCompat.BoundsCompat bounds) {
                return bounds;
            }
        };
        ViewCompat.setWindowInsetsAnimationCallback(binding.inputContainer, callback);
    }

    /**
     * Fades the chat and input out after 100 ms.
     */
    private void hideChatDelayed() {
        ChocoApplication.mainHandler.postDelayed(this::hideChat, 100L);
    }

    /**
     * Skipped when endRequested is set; otherwise it calls checkCallMinutes(true, callSource).
     */
    private void showAfterCallOffer() {
        if (!endRequested) {
            BillingViewModel callManager = this.callManager;
            if (callManager != null) {
                callManager.checkCallMinutes(true, callSource);
            }
        }
    }

    /**
     * Decides what follows a call's end, and does nothing without UserHomeActivity. If remote
     * video played and either no offer was asked for or checkCallMinutes returns false, the avatar
     * is shown blurred and the user may stay on a coin sheet. Otherwise the screen goes back,
     * finishing a roulette or posting the after-call offer 500 ms later.
     */
    private void closeScreen(boolean offerAfterCall) {
        if (UserHomeActivity.getInstance() != null) {
            if (bottomSheet != null && bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED && callManager.isObserving()) {
                // Pop pending screens until none are left
                while (!FragmentNavigator.popPending(true)) {
                }
            }
            // An unpaid roulette call whose sheet is open is only marked paid here, and the screen
            // stays open.
            if (isRouletteCall && !roulettePaid) {
                if (bottomSheet != null && bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    roulettePaid = true;
                    return;
                }
            }
            boolean started = remoteVideoStarted;
            if (started && !offerAfterCall || started && !callManager.checkCallMinutes(false, "")) {
                // Returns, leaving the screen as it is, while loadingStateLiveData holds a true
                // value.
                if (callManager.loadingStateLiveData.getValue() != null && callManager.loadingStateLiveData.getValue().getValue()) {
                    return;
                }
                showRemoteBlur();
                if (isBuyable) {
                    if (!callManager.isPurchasePending() && !endRequested) {
                        if (callManager != null && !callManager.checkCallMinutes(false, "")) {
                            while (!FragmentNavigator.popPending(true)) {
                            }
                            showNeedCoinsSheet();
                        }
                    }
                } else {
                    if (!userEndedCall) {
                        if (isRouletteCall && roulettePaid) {
                            showNeedCoinsSheet();
                            return;
                        }
                        // Non-roulette calls offer coins only when the close asked for an offer
                        // and nothing requested the end.
                        if (!isRouletteCall && offerAfterCall && !endRequested) {
                            if (callManager != null && !callManager.checkCallMinutes(false, "")) {
                                showNeedCoinsSheet();
                                return;
                            }
                        }
                    }
                    rouletteViewModel.finishRoulette(false);
                    UserHomeActivity.getInstance().onBackPressed();
                }
            } else {
                // Reached when remote video never played, or when an offer was asked for and
                // checkCallMinutes returned true.
                while (!FragmentNavigator.popPending(true)) {
                }
                UserHomeActivity.getInstance().onBackPressed();
                if (isRouletteCall) {
                    rouletteViewModel.finishRoulette(false);
                } else if (offerAfterCall) {
                    ChocoApplication.mainHandler.postDelayed(this::showAfterCallOffer, 500L);
                }
            }
        }
    }

    private void addPendingMessage(ChatMessage message) {
        chatAdapter.addMessage(message);
    }

    /**
     * Backdrop for a stopped call: the small avatar of the user chosen by isCallerRemote, blurred
     * with radius 10 at a sixth of screen size, so a 1080x2400 screen loads it at 180x400.
     */
    private void showRemoteBlur() {
        if (binding.remoteBlurImage.getVisibility() != View.VISIBLE) {
            binding.remoteBlurImage.setVisibility(View.VISIBLE);
            DisplayMetrics metrics = ChocoApplication.displayMetrics;
            Glide.with(ChocoApplication.getInstance()).load((isCallerRemote() ? remoteUser : localUser).getSmallAvatarUrl())
                    .transform(new BlurTransformation(10))
                    .override(metrics.widthPixels / 6, metrics.heightPixels / 6)
                    .into(binding.remoteBlurImage);
        }
        if (refreshPending) {
            ChocoApplication.mainHandler.post(this::hideSensitiveNoticeIfVisible);
        }
    }

    /**
     * Charge loop on its own HandlerThread. Each run first reposts itself, may schedule a
     * low-balance offer, ends the call if the balance is below the price that applies, then
     * charges. With freeCallAvailable and rouletteEnabled both true, runs go: credit order, 30 s,
     * subscription order, 30 s, chargeMinute, then every 60 s.
     */
    private void startBuyMinuteTimer() {
        buyMinuteTask = new Runnable() {
            @Override
            public void run() {
                if (buyMinuteHandler != null) {
                    int delay;
                    if (!freeCallAvailable && !rouletteEnabled) {
                        delay = 60000;
                    } else {
                        delay = 30000;
                    }
                    if (rouletteEnabled && isRouletteCall) {
                        if (FeatureFlags.isFifteenSecondRoulette()) {
                            // Counts from the end of the 15-second trial: at callSeconds 15 the
                            // next run is 45 s away, at callSeconds 10 it is 50 s away.
                            delay = (15 - callSeconds) * 1000 + 45000;
                        } else {
                            delay = 40000;
                        }
                    }
                    buyMinuteHandler.postDelayed(this, delay);
                    if (showOfferTask == null) {
                        LiveData<Integer> balance = callManager.minutesBalanceLiveData;
                        // Offers coins when the balance covers fewer than two minutes (three in
                        // the alt flow) and no offer is pending; in free or extended mode the
                        // current delay is carried into the offer.
                        if (balance != null && balance.getValue() < BillingViewModel.minutePrice * (FeatureFlags.isAltCallFlow() ? 3 : 2)) {
                            if (!callEnded) {
                                if (freeCallAvailable || rouletteEnabled) {
                                    pendingExtraSeconds = delay;
                                }
                                scheduleOffer(false);
                            }
                        }
                    }
                }
                try {
                    // The required balance depends on the mode: connectionPrice for a free call,
                    // remainderMinutePrice with rouletteEnabled, and minutePrice otherwise.
                    if (callManager.minutesBalanceLiveData != null && (!freeCallAvailable && (rouletteEnabled
                            && callManager.minutesBalanceLiveData.getValue() < BillingViewModel.remainderMinutePrice
                            || !rouletteEnabled && callManager.minutesBalanceLiveData.getValue() < BillingViewModel.minutePrice)
                            || freeCallAvailable && callManager.minutesBalanceLiveData.getValue() < BillingViewModel.connectionPrice)) {
                        if (!callEnded) {
                            // An unpaid 15-second roulette keeps the call going and opens the coin
                            // sheet instead of ending.
                            if (isRouletteCall && !roulettePaid && FeatureFlags.isFifteenSecondRoulette()) {
                                if (giftsViewModel.shopOpen) {
                                    giftsViewModel.closeAll(true, true);
                                }
                                showBottomSheetState(true);
                                return;
                            }
                            endCallWithReason("regular_call_nec");
                            callViewModel.finishCall(false, false);
                            return;
                        }
                    }
                    boolean charged;
                    if (freeCallAvailable) {
                        charged = callManager.payWithCreditOrder((!isCurrentUserMatched() ? localUser : remoteUser).uid, channelName);
                        freeCallAvailable = false;
                    } else if (rouletteEnabled) {
                        charged = callManager.payWithSubscriptionOrder((!isCurrentUserMatched() ? localUser : remoteUser).uid, channelName);
                        rouletteEnabled = false;
                    } else {
                        charged = callManager.chargeMinute();
                    }
                    if (!charged) {
                        endCallWithReason("regular_call_nec");
                        callViewModel.finishCall(false, false);
                    } else if (isRouletteCall && FeatureFlags.isFifteenSecondRoulette()) {
                        roulettePaid = true;
                    }
                } catch (Exception e) {
                }
                // Reached only when the run did not return early above.
                callManager.reloadBalanceAsync();
            }
        };
        // Quits any earlier billing thread before creating a new one. The first run is posted
        // without delay, so starting the timer charges at once.
        Handler handler = buyMinuteHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quitSafely();
        }
        HandlerThread thread = new HandlerThread("buy_minute_timer");
        thread.start();
        buyMinuteHandler = new Handler(thread.getLooper());
        buyMinuteHandler.post(buyMinuteTask);
    }

    /**
     * Drops the pending row by its muid and re-enables sending.
     */
    private void onMessageFailed(ChatMessage message) {
        chatAdapter.removeMessageById(message.muid);
        binding.sendButton.setEnabled(true);
        binding.sendButton.setAlpha(1.0f);
        updateSendButtonState();
    }

    /**
     * Adds the local warning once; the adapter check prevents duplicates.
     */
    private void showSensitiveWarning() {
        if (isAdded()) {
            if (chatAdapter != null && !chatAdapter.hasSystemMessage(2)) {
                addLocalMessage(getString(R.string.str_video_call_sensitive_content_warning_title), null, 2);
            }
        }
    }

    /**
     * Wires up chat. The peer becomes otherUser, the list is reversed so position 0 is the newest
     * message, text changes resize the input, and new or updated messages come from callViewModel.
     * The alt flow also lets taps on the video or the chat toggle the controls.
     */
    private void setupChat() {
        otherUser = (OtherUser) (!isCurrentUserMatched() ? localUser : remoteUser);
        chatAdapter = new ChatVideoCallAdapter(callViewModel);
        binding.chatList.setAdapter(chatAdapter);
        llm = new LinearLayoutManager(binding.chatList.getContext(), LinearLayoutManager.VERTICAL, true);
        binding.chatList.setLayoutManager(llm);
        // Measured after 300 ms so the container has its laid-out one-line height.
        ChocoApplication.mainHandler.postDelayed(this::setupInputFocus, 300L);
        binding.messageInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (keyboardVisible) {
                    return;
                }
                keyboardHeight = 0;
                binding.messageInput.setSelection(binding.messageInput.getText().length());
                updateSendButtonState();
            }
        });
        binding.messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                updateSendButtonState();
                int lineCount = binding.messageInput.getLineCount();
                if (lineCount == lastLineCount) {
                    return;
                }
                onLineCountChanged(lineCount);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        binding.sendButton.setOnClickListener(this::onSendClicked);
        dismissInput();
        callViewModel.newMessage.observe(getViewLifecycleOwner(), this::onNewMessage);
        callViewModel.messageUpdated.observe(getViewLifecycleOwner(), this::onMessageUpdated);
        setupInsetsAnimation();
        if (FeatureFlags.isAltCallFlow()) {
            binding.remoteVideoContainer.setOnClickListener(this::onRemoteVideoClicked);
            binding.chatList.setOnTouchListener(this::onChatTouch);
        }
    }

    /**
     * Replaces the pending row with the server-confirmed copy and re-enables sending.
     */
    private void onMessageDelivered(ChatMessage message) {
        chatAdapter.updateMessage(message);
        binding.chatList.scrollToPosition(0);
        binding.sendButton.setEnabled(true);
        binding.sendButton.setAlpha(1.0f);
        updateSendButtonState();
    }

    private void showNeedCoinsSheet() {
        AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_ACTIVE_F_SCR_SHOWN);
        showBottomSheetState(true);
    }

    /**
     * Builds the offer task and posts it on a fresh HandlerThread. The delay is 30 s (alt flow) or
     * 40 s, plus any carried delay. The offer lasts 20 s when immediate, 60 s when the alt-flow
     * balance is under two minutes, otherwise 90 s (alt) or 20 s. For example, alt flow, not
     * immediate, carried 30000 and enough balance give a 60 s wait and a 90 s offer.
     */
    private void scheduleOffer(boolean immediate) {
        long delay = (FeatureFlags.isAltCallFlow() ? 30000 : 40000) + pendingExtraSeconds;
        boolean lowBalance = false;
        pendingExtraSeconds = 0;
        if (!immediate && FeatureFlags.isAltCallFlow()) {
            LiveData<Integer> balance = this.callManager.minutesBalanceLiveData;
            if (balance != null && balance.getValue() < BillingViewModel.minutePrice * 2 && !callEnded) {
                lowBalance = true;
            }
        }
        boolean altFlow = FeatureFlags.isAltCallFlow();
        int offerDuration = 20000;
        int regularDuration = altFlow ? 90000 : 20000;
        if (lowBalance) {
            offerDuration = 60000;
        } else if (!immediate) {
            offerDuration = regularDuration;
        }
        int duration = offerDuration;
        showOfferTask = new Runnable() {
            private void clearOfferTask() {
                showOfferTask = null;
            }

            @Override
            public void run() {
                if (offerHandler != null) {
                    LiveData<Integer> balance = callManager.minutesBalanceLiveData;
                    if (balance != null && balance.getValue() < BillingViewModel.minutePrice * (FeatureFlags.isAltCallFlow() ? 3 : 2)) {
                        if (!callEnded) {
                            boolean popped;
                            // If the coin sheet is open, pending screens are popped when the
                            // billing view model is observing; otherwise the offer is skipped.
                            if (bottomSheet != null && bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED && callManager.isObserving()) {
                                while (!FragmentNavigator.popPending(true)) {
                                }
                                popped = true;
                            } else {
                                popped = false;
                            }
                            if (!popped) {
                                if (bottomSheet != null && bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                                    return;
                                }
                            }
                            if (giftsViewModel.shopOpen) {
                                giftsViewModel.closeAll(true, true);
                            }
                            // Immediate offers get 1 s less, for example 19 s. showOfferTask is
                            // cleared after the same time, so another offer may be scheduled.
                            Navigator.showCallOfferFragment(VideoCallActiveFragment.this, duration - (immediate ? 1000 : 0));
                            offerHandler.removeCallbacksAndMessages(null);
                            offerHandler.postDelayed(this::clearOfferTask, duration - (immediate ? 1000 : 0));
                        }
                    }
                }
            }
        };
        Handler offerHandler = this.offerHandler;
        if (offerHandler != null) {
            offerHandler.removeCallbacksAndMessages(null);
            offerHandler.getLooper().quitSafely();
        }
        HandlerThread thread = new HandlerThread("show_offer_timer");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        this.offerHandler = handler;
        if (!lowBalance && !immediate) {
            handler.postDelayed(showOfferTask, delay);
        } else {
            handler.post(showOfferTask);
        }
    }

    /**
     * Runs on Application.executorService. It inserts an unsent row first, saves it, then calls
     * the server. On failure the row is deleted and removed, and code 12 shows a premium-required
     * toast. On success the server's id and created time replace the local ones and the row is
     * saved again.
     */
    private void sendMessageSync(String text, long receiverId) {
        ChatMessage message = new ChatMessage();
        long currentTimeMillis = System.currentTimeMillis();
        message.type = 1;
        message.status = 1;
        message.time = String.valueOf(currentTimeMillis / 1000L);
        message.timestamp = currentTimeMillis;
        message.message = text;
        message.sent = false;
        message.sendInProgress = true;
        message.lastSendingTryTime = currentTimeMillis;
        ChatMessage lastMessage;
        if (otherUser.getId() != null) {
            lastMessage = (ChatMessage) new Select().from(ChatMessage.class).where("otherUser = ?", otherUser.getId()).limit(1)
                    .orderBy("muid DESC").executeSingle();
        } else {
            lastMessage = null;
        }
        // muid continues from the highest stored one for this peer; with no history it is
        // 100000000 plus 0 to 999.
        if (lastMessage != null) {
            message.muid = lastMessage.muid + 1L;
        } else {
            message.muid = (int) (Math.random() * 1000.0 + 1E08);
        }
        message.sortId = message.muid;
        ChocoApplication.mainHandler.post(() -> addPendingMessage(message));
        message.otherUser = otherUser;
        message.save();
        ApiResult result = ChocoApplication.getInstance().getDataManager().sendMessage(receiverId, message);
        if (!result.success) {
            AnalyticsTracker.logEventFrom(AnalyticsEvent.CHAT_MSG_SEND_FAILED, "videocall_active_scr");
            message.delete();
            ChocoApplication.mainHandler.post(() -> onMessageFailed(message));
            if (result.code == 12) {
                ChocoApplication.getInstance().showResToastWithDuration(R.string.str_premium_required_to_send_message, 1);
            }
        } else {
            AnalyticsTracker.logEventFrom(AnalyticsEvent.CHAT_MSG_SEND_SUCCESS, "videocall_active_scr");
            message.timestamp = ChocoApplication.parseIsoCalendar(result.json.optString("created", "")).getTime().getTime();
            message.muid = result.json.optLong("id", message.muid);
            message.sent = true;
            message.sendInProgress = false;
            message.save();
            chatViewModel.selectMessage(message);
            otherUser.outMessageCount++;
            ChocoApplication.mainHandler.post(() -> onMessageDelivered(message));
        }
    }

    /**
     * Opens the coin store in the sheet and hides the gifts sheet. With needCoins the banner
     * follows 300 ms later and the store source is "videocall_active_scr"; otherwise it is
     * "after_videocall_active".
     */
    private void showBottomSheetState(boolean needCoins) {
        if (isAdded() && getActivity() != null && coinsStore != null) {
            if (needCoins) {
                ChocoApplication.mainHandler.postDelayed(this::showPromoCoinsNeeded, 300L);
            }
            dismissInput();
            CoinStoreFragment.sourceScreen = needCoins ? "videocall_active_scr" : "after_videocall_active";
            if (giftsSheet != null) {
                getChildFragmentManager().beginTransaction().hide(giftsSheet).commit();
            }
            getChildFragmentManager().beginTransaction().show(coinsStore).commit();
            BottomSheetBehavior bottomSheet = this.bottomSheet;
            if (bottomSheet != null) {
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    private void setupCameraSwap() {
        binding.switchCameraButton.setOnClickListener(this::onCameraSwapClicked);
        callManager.subscriptionResultLiveData.observe(getViewLifecycleOwner(), this::onCameraSwapResult);
    }

    private void requestUnblur(View view) {
        callViewModel.requestUnblur();
    }

    /**
     * Restarts the 10.5 s auto-hide: pending hides are cancelled and the controls are shown after
     * 100 ms.
     */
    private void scheduleHideControls() {
        sensitiveHandler.removeCallbacksAndMessages(null);
        ChocoApplication.mainHandler.postDelayed(this::showCallControls, 100L);
        sensitiveHandler.postDelayed(this::fadeInControls, 10500L);
    }

    /**
     * Ignored while a gift animation plays. It clears giftSheetRequested right after dismissInput
     * sets it, so the keyboard is not reopened when the sheet closes.
     */
    private void onGiftButtonClicked(View view) {
        if (binding.giftAnimation.getVisibility() == View.VISIBLE) {
            return;
        }
        dismissInput();
        giftSheetRequested = false;
        giftsViewModel.setGiftsVisible(false);
        giftsViewModel.logEvent(AnalyticsEvent.GIFTS_SHOP_OPEN);
    }

    /**
     * Shows one coins banner at a time. In the alt flow the sensitive banner is hidden at once and
     * again 210 ms later; otherwise the sensitive notice is removed.
     */
    private void showBannerMessage(int textRes) {
        if (isAdded()) {
            if (binding != null && binding.coinsBanner.getVisibility() != View.VISIBLE) {
                if (FeatureFlags.isAltCallFlow()) {
                    binding.sensitiveBanner.clearAnimation();
                    binding.sensitiveBanner.setVisibility(View.GONE);
                    ChocoApplication.mainHandler.postDelayed(this::hideGiftBanner, 210L);
                } else {
                    hideSensitiveNotice();
                }
                binding.coinsBanner.setVisibility(View.VISIBLE);
                binding.coinsBannerText.setText(textRes);
                binding.coinsBanner.setOnClickListener(VideoCallActiveFragment::onBannerClick);
            }
        }
    }

    /**
     * The event value means "hidden". A hide while the sheet is already hidden is ignored;
     * otherwise the gifts sheet is shown or hidden, and the sheet expanded or hidden to match.
     */
    private void onGiftsVisibilityChanged(OneShotEvent event) {
        Boolean hidden = (Boolean) event.consume();
        if (hidden != null) {
            if (!hidden) {
                giftsViewModel.logEvent(AnalyticsEvent.GIFTS_SHOP_SHOWN);
            }
            if (hidden && bottomSheet.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                return;
            }
            if (!hidden) {
                getChildFragmentManager().beginTransaction().show(giftsSheet).commit();
            } else {
                getChildFragmentManager().beginTransaction().hide(giftsSheet).commit();
            }
            bottomSheet.setState(!hidden ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    /**
     * Posts the gift into the chat, then plays the backdrop animation. On start the sound plays
     * and, 500 ms later, the gift image runs three animations in a chain. On end all gift views
     * are hidden, and the gift button that onGiftSelected hid comes back.
     */
    private void playGiftAnimation(EmojiItem gift) {
        sendGiftMessage(gift.id);
        binding.giftImage.clearAnimation();
        binding.giftImage.setImageResource(0);
        binding.giftImage.setVisibility(View.INVISIBLE);
        binding.giftAnimation.cancelAnimation();
        binding.giftAnimation.removeAllAnimatorListeners();
        binding.giftAnimation.setVisibility(View.VISIBLE);
        binding.giftAnimation.setAnimation(R.raw.gift_back_anim);
        binding.giftAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            private void showGiftImage(EmojiItem item, Animation animation) {
                if (binding != null) {
                    binding.giftImage.setImageResource(item.imageRes);
                    binding.giftImage.setVisibility(View.VISIBLE);
                    binding.giftImage.setAnimation(animation);
                    animation.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                binding.giftImage.clearAnimation();
                binding.giftImage.setImageResource(0);
                binding.giftImage.setVisibility(View.GONE);
                binding.giftAnimation.setVisibility(View.GONE);
                binding.giftAnimation.removeAllAnimatorListeners();
                binding.giftButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            @Override
            public void onAnimationStart(Animator animator) {
                playGiftSound();
                Animation animation = AnimationUtils.loadAnimation(binding.giftImage.getContext(), R.anim.gift_appears_anim);
                animation.setAnimationListener(new FragmentOverlayManager.EmptyAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation firstStage) {
                        Animation secondAnimation = AnimationUtils.loadAnimation(binding.giftImage.getContext(),
                                R.anim.gift_appears_anim_1);
                        secondAnimation.setAnimationListener(new FragmentOverlayManager.EmptyAnimationListener() {
                            @Override
                            public void onAnimationEnd(Animation secondStage) {
                                Animation thirdAnimation = AnimationUtils.loadAnimation(binding.giftImage.getContext(),
                                        R.anim.gift_appears_anim_3);
                                thirdAnimation.setAnimationListener(new FragmentOverlayManager.EmptyAnimationListener() {
                                    @Override
                                    public void onAnimationEnd(Animation thirdStage) {
                                        binding.giftImage.setImageResource(0);
                                        binding.giftImage.setVisibility(View.GONE);
                                    }
                                });
                                binding.giftImage.startAnimation(thirdAnimation);
                            }
                        });
                        binding.giftImage.startAnimation(secondAnimation);
                    }
                });
                ChocoApplication.mainHandler.postDelayed(() -> showGiftImage(gift, animation), 500L);
            }
        });
        binding.giftAnimation.playAnimation();
    }

    /**
     * Hides the gift button until the send result arrives, sends the gift to the peer and closes
     * gifts and shop.
     */
    private void onGiftSelected(OneShotEvent event) {
        EmojiItem gift = (EmojiItem) event.consume();
        if (gift != null) {
            binding.giftButton.clearAnimation();
            binding.giftButton.setVisibility(View.INVISIBLE);
            giftsViewModel.sendGift((!isCurrentUserMatched() ? localUser : remoteUser).uid, gift, channelName);
            giftsViewModel.closeAll(true, true);
        }
    }

    private void showProhibitedNote() {
        if (isAdded()) {
            if (chatAdapter != null && !chatAdapter.hasSystemMessage(1)) {
                addLocalMessage(getString(R.string.str_video_call_prohibited_note), null, 1);
            }
        }
    }

    /**
     * An error is shown as a toast and the button returns at once; success plays the animation,
     * which brings the button back when it finishes.
     */
    private void onGiftSendResult(OneShotEvent event) {
        GiftSendResult result = (GiftSendResult) event.consume();
        if (result != null) {
            if (result.error == null) {
                giftsViewModel.logGiftEvent(AnalyticsEvent.GIFT_SEND_SUCCESS, (EmojiItem) result.gift);
                playGiftAnimation((EmojiItem) result.gift);
            } else {
                giftsViewModel.logGiftEvent(AnalyticsEvent.GIFT_SEND_FAILED, (EmojiItem) result.gift);
                ChocoApplication.getInstance().showToastWithDuration((String) result.error, 1);
                binding.giftButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The alt flow animates the banner through mainHandler2, which onStreamMessage clears on each
     * message; otherwise a type 3 system row is added once.
     */
    private void checkSensitiveContent() {
        if (isAdded()) {
            if (FeatureFlags.isAltCallFlow()) {
                mainHandler2.post(this::animateGiftBannerIn);
            } else if (chatAdapter != null && !chatAdapter.hasSystemMessage(3)) {
                addLocalMessage(null, null, 3);
            }
        }
    }

    private void showKeyboard() {
        if (getActivity() != null) {
            ChocoApplication.toggleKeyboard(getActivity(), InputMethodManager.SHOW_IMPLICIT, 0);
        }
    }

    private void hideCoinsBanner() {
        if (binding != null) {
            binding.coinsBanner.setVisibility(View.GONE);
            binding.coinsBanner.setTag(null);
        }
    }

    /**
     * Posted on mainHandler2, so a stream message arriving within 100 ms cancels it.
     */
    private void scheduleGiftButtonAnimation() {
        mainHandler2.postDelayed(this::animateGiftButton, 100L);
    }

    private void hideChat() {
        if (binding != null) {
            if (binding.chatList.getVisibility() == View.VISIBLE) {
                FragmentOverlayManager.animateView(binding.chatList.getContext(), R.anim.fadein, binding.chatList, 0, View.GONE);
            }
            if (binding.inputContainer.getVisibility() == View.VISIBLE) {
                FragmentOverlayManager.animateView(binding.inputContainer.getContext(), R.anim.fadein, binding.inputContainer, 0, View.GONE);
            }
        }
    }

    private static void onCoinsBannerClick(View view) {
    }

    /**
     * Runs once per call. Timers are stopped and the frame observer removed before the channel is
     * left. Real calls report the finish in the background and post closeScreen; fake calls pop
     * pending screens and go back directly.
     */
    private void endCall(boolean offerAfterCall) {
        if (callEnded) {
            return;
        }
        if (buyMinuteHandler != null) {
            buyMinuteHandler.removeCallbacksAndMessages(null);
        }
        if (offerHandler != null) {
            offerHandler.removeCallbacksAndMessages(null);
        }
        if (giftsViewModel.shopOpen) {
            giftsViewModel.closeAll(true, true);
        }
        callEnded = true;
        if (getRtcEngine2() != null) {
            getRtcEngine2().registerVideoFrameObserver(null);
        }
        callViewModel.release();
        leaveCall();
        callFinishing = true;
        if (!callViewModel.isFakeCall()) {
            Application.executorService.execute(this::enqueueCallFinish);
            postClose(offerAfterCall);
        } else if (UserHomeActivity.getInstance() != null && FragmentNavigator.getTopFragment() instanceof VideoCallActiveFragment) {
            while (!FragmentNavigator.popPending(true)) {
            }
            UserHomeActivity.getInstance().onBackPressed();
        }
    }

    /**
     * Stops and releases the current player; mp stays null until playGiftSound makes a new one.
     */
    public void releaseGiftPlayer() {
        try {
            MediaPlayer player = mp;
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                player.release();
            }
            mp = null;
        } catch (Exception e) {
        }
    }

    protected final WorkerThread getAgoraEngine() {
        return ChocoApplication.getInstance().getWorkerThread();
    }

    /**
     * FLAG_SECURE keeps the call out of screenshots and screen recordings until onDestroy clears
     * it. The view models are activity-scoped, so other fragments of the activity share their
     * state. When the signed-in user is localUser on a non-roulette call with both feature flags
     * on, freeCallAvailable and rouletteEnabled both become true.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        callViewModel = new ViewModelProvider(getActivity()).get(VideoCallViewModel.class);
        callViewModel.init();
        isRouletteCall = callViewModel.isRouletteCall();
        userViewModel = new ViewModelProvider(getActivity()).get(UserActionViewModel.class);
        mainHandler2 = new Handler(Looper.getMainLooper());
        giftsViewModel = new ViewModelProvider(getActivity()).get(GiftsViewModel.class);
        giftsViewModel.source = "videocall_active_scr";
        rouletteViewModel = new ViewModelProvider(getActivity()).get(MatchViewModel.class);
        chatViewModel = new ViewModelProvider(getActivity()).get(ChatViewModel.class);
        freeCallAvailable = isCurrentUserMatched() && !isRouletteCall && FeatureFlags.isFreeCallEnabled();
        rouletteEnabled = isCurrentUserMatched() && FeatureFlags.isExtendedCallEnabled() && (isRouletteCall || freeCallAvailable);
        return rootView;
    }

    /**
     * Clears the secure flag, quits all three timer threads and nulls their tasks, drops pending
     * face and banner posts, then frees the blur bitmaps and the sound player.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        callViewModel.setActive(false);
        if (getRtcEngine2() != null)
            getRtcEngine2().registerVideoFrameObserver(null);
        if (perSecondHandler != null) {
            perSecondHandler.removeCallbacksAndMessages(null);
            perSecondHandler.getLooper().quitSafely();
        }
        if (buyMinuteHandler != null) {
            buyMinuteHandler.removeCallbacksAndMessages(null);
            buyMinuteHandler.getLooper().quitSafely();
        }
        if (offerHandler != null) {
            offerHandler.removeCallbacksAndMessages(null);
            offerHandler.getLooper().quitSafely();
        }
        perSecondHandler = null;
        buyMinuteHandler = null;
        offerHandler = null;
        showOfferTask = null;
        perSecondTask = null;
        buyMinuteTask = null;
        faceHandler.removeCallbacksAndMessages(null);
        mainHandler2.removeCallbacksAndMessages(null);
        if (localBlurBitmap != null) {
            localBlurBitmap.recycle();
            localBlurBitmap = null;
        }

        if (remoteBlurBitmap != null) {
            remoteBlurBitmap.recycle();
            remoteBlurBitmap = null;
        }
        releaseGiftPlayer();
    }

    /**
     * Does nothing once endCall has set callFinishing. With skipDialog false a confirmation dialog
     * is shown and Yes ends the call; otherwise it ends directly with offerAfterCall equal to
     * skipDialog.
     */
    public void endCallWithDialog(boolean skipDialog) {
        if (callFinishing) {
            return;
        }

        if (!skipDialog) {
            AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_SCR_CLOSE_TRY);
            AnalyticsTracker.logEvent(AnalyticsEvent.CLOSE_VIDEOCALL_DIALOG_SHOWN);
            FragmentOverlayManager.showDialogByResIds(FragmentNavigator.getTopFragment(), R.string.str_video_call_close_dialog_title, 0,
                    R.string.str_profile_delete_media_no, R.string.str_profile_delete_media_yes,
                    () -> logCloseDialogNo(),
                    () -> onCloseDialogYes(skipDialog));
        } else {
            endCall(skipDialog);
        }
    }

    /**
     * Each play builds a fresh MediaPlayer from the gift_appears.mp3 asset at full volume;
     * failures are only printed.
     */
    public void playGiftSound() {
        try {
            releaseGiftPlayer();
            mp = new MediaPlayer();
            AssetFileDescriptor afd = getActivity().getAssets().openFd("gift_appears.mp3");
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mp.prepare();
            float volume = 1.0f;
            mp.setVolume(volume, volume);
            mp.setLooping(false);
            mp.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected RtcEngine getRtcEngine2() {
        return ChocoApplication.getInstance().getWorkerThread().getRtcEngine();
    }

    /**
     * The send button stays disabled until delivery or failure re-enables it.
     */
    public void sendMessage(long receiverId, String text) {
        binding.sendButton.setEnabled(false);
        binding.sendButton.setAlpha(0.5f);
        AnalyticsTracker.logEventFrom(AnalyticsEvent.CHAT_MSG_SEND_TRY, "videocall_active_scr");
        Application.executorService.execute(() -> sendMessageSync(text, receiverId));
    }

    public void setRemoteUser(AbstractUser user) {
        remoteUser = user;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshCallState();
    }

    protected final EngineConfig getEngineConfig2() {
        return ChocoApplication.getInstance().getWorkerThread().getEngineConfig();
    }

    /**
     * Leaves the channel, unregisters from engine events and cancels all timer tasks; the threads
     * themselves are quit in onDestroy.
     */
    protected void leaveCall() {
        leaveVideoChannel();
        getEventHandler().removeEventHandler(this);
        if (buyMinuteHandler != null)
            buyMinuteHandler.removeCallbacksAndMessages(null);
        if (offerHandler != null)
            offerHandler.removeCallbacksAndMessages(null);
        if (perSecondHandler != null)
            perSecondHandler.removeCallbacksAndMessages(null);
    }

    public void setLocalUser(AbstractUser user) {
        localUser = user;
    }

    /**
     * Hides the activity's action bar only when this screen is on top.
     */
    public void refreshCallState() {
        if (UserHomeActivity.getInstance() != null && FragmentNavigator.getTopFragment() instanceof VideoCallActiveFragment) {
            UserHomeActivity.getInstance().getSupportActionBar().hide();
        }
    }

    public void setCallRole(int callRole) {
        this.callRole = callRole;
    }

    /**
     * Removes child fragments left by a previous instance, then sets up chat, sheets and timers. A
     * call recreated from saved state is marked ended and closed after 200 ms. When the signed-in
     * user is localUser, the call joins after first layout; otherwise the incoming setup is shown
     * and the code waits for acceptance. Missing users send the activity back.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }

        if (savedInstanceState != null) {
            callEnded = true;
            ChocoApplication.mainHandler.postDelayed(this::closeRestored, 200L);
            return;
        }
        binding.remoteVideoLayout.setOnClickListener(VideoCallActiveFragment::onRemoteVideoLayoutClick);

        UserHomeActivity.getInstance().getSupportActionBar().hide();

        // Runs once, because the listener removes itself. The side whose user is localUser joins
        // here, and the input's layout height is stored as its minimum.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (rootView != null) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                if (isCurrentUserMatched()) {
                    joinChannel2();
                }
                minInputHeight = ((ConstraintLayout.LayoutParams) binding.inputContainer.getLayoutParams()).height;
            }
        });

        setupChat();

        if (isCurrentUserMatched()) {
            if (isRouletteCall) {
                Navigator.showVideoCallFragment(this, remoteUser, 1, channelName);
                if (FeatureFlags.isFifteenSecondRoulette()) {
                    binding.roulettePanel.setVisibility(View.VISIBLE);
                    binding.rouletteProgress.setProgress(0.0f);
                    binding.rouletteProgress.setProgressMax(15.0f);
                    binding.rouletteNextButton.setOnClickListener(this::onRouletteConfirm);
                    binding.rouletteSkipButton.setOnClickListener(this::onRouletteCancel);
                    binding.rouletteCloseButton.setOnClickListener(this::onHideRouletteClick);
                    binding.rouletteDescText.setText(getString(R.string.str_fifteen_roulette_call_desc, String.valueOf(BillingViewModel.minutePrice)));
                } else {
                    binding.rouletteCountdownText.setVisibility(View.VISIBLE);
                    binding.rouletteCountdownText.setText(getString(R.string.str_roulette_full_charge_countdown, "20", String.valueOf(BillingViewModel.minutePrice)));
                }
            } else {
                Navigator.showVideoCallSetup(this, remoteUser, 1, channelName);
            }

            // The microphone stays muted until onUserJoinedVideo; the mute is applied now and
            // again 300 ms later.
            binding.rouletteCountdownText.postDelayed(this::muteLocalAudio, 300L);

            if (getRtcEngine2() != null) {
                getRtcEngine2().muteLocalAudioStream(true);
            }

        } else {
            callViewModel.callAcceptedEvent.observe(getViewLifecycleOwner(), this::onCallAccepted);
            Navigator.showVideoCallSetup(this, localUser, 2, channelName);
        }

        if (localUser != null && remoteUser != null) {
            callViewModel.closeEvent.observe(getViewLifecycleOwner(), this::onCallOfferResponse);
            if (!callViewModel.isFakeCall()) {
                TimeZone timeZone = TimeZone.getTimeZone("UTC");
                new SimpleDateFormat("mm:ss", Locale.getDefault()).setTimeZone(timeZone);
                if (perSecondHandler != null) perSecondHandler.removeCallbacksAndMessages(null);
                HandlerThread backgroundThread = new HandlerThread("per_second_timer");
                backgroundThread.start();
                perSecondHandler = new Handler(backgroundThread.getLooper());
                // Ticks every 999 ms while the call is live, counting only after remote video
                // starts. In 15-second roulette, the timer text updates until 15, the card appears
                // at 5 s, and at 15 s it hides; billing then starts if checkCallMinutes returns
                // true, else the roulette and call end. Other roulette calls count down 20 s, then
                // charge or end. Every 10 counted seconds updateVideoCall is called, and a failure
                // ends the call.
                perSecondTask = new Runnable() {
                    private void updateTimerText() {
                        if (isAdded()) {
                            if (binding != null) {
                                binding.rouletteTimerText.setText(String.valueOf(15 - callSeconds));
                                TextView titleView = binding.rouletteTitleText;
                                ChocoApplication application = ChocoApplication.getInstance();
                                String title = getString(R.string.str_fifteen_roulette_call_title).toUpperCase() + ": ";
                                titleView.setText(application.buildStyledText(title,
                                        getString(R.string.str_fifteen_roulette_call_timer, String.valueOf(15 - callSeconds)), -50384));
                            }
                        }
                    }

                    private void noOpView(View v) {
                    }

                    private void showRouletteCard() {
                        if (isAdded()) {
                            if (binding != null) {
                                if (bottomSheet != null && bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED && callManager.isObserving()) {
                                    while (!FragmentNavigator.popPending(true)) {
                                    }
                                }
                                if (giftsViewModel.shopOpen) {
                                    giftsViewModel.closeAll(true, true);
                                }
                                if (bottomSheet != null && bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                                    dismissGiftBanner();
                                }
                                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                                binding.rouletteOverlay.setVisibility(View.VISIBLE);
                                binding.rouletteOverlay.setOnClickListener(this::noOpView);
                            }
                        }
                    }

                    private void hideRouletteCard() {
                        if (isAdded()) {
                            if (binding != null) {
                                binding.roulettePanel.setVisibility(View.GONE);
                                binding.rouletteOverlay.setVisibility(View.GONE);
                            }
                        }
                    }

                    private void updateCountdownText() {
                        if (isAdded()) {
                            binding.rouletteCountdownText.setText(getString(R.string.str_roulette_full_charge_countdown,
                                    String.valueOf(20 - callSeconds), String.valueOf(BillingViewModel.minutePrice)));
                        }
                    }

                    private void hideCountdown() {
                        if (isAdded()) {
                            binding.rouletteCountdownText.setVisibility(View.GONE);
                        }
                    }

                    private void checkRouletteCharge() {
                        if (!ChocoApplication.getInstance().getDataManager()
                                .updateVideoCall(channelName, remoteUser.uid, 1, callSeconds, false, false).success) {
                            endCallWithReason("unknown");
                            callViewModel.finishCall(false, false);
                        }
                    }

                    @Override
                    public void run() {
                        if (perSecondHandler != null) {
                            // Reposted first, so a return further down does not stop the ticking.
                            perSecondHandler.postDelayed(this, 999L);
                        }
                        if (!callEnded && !callFinishing && binding != null) {
                            if (remoteVideoStarted) {
                                callSeconds++;
                                if (isRouletteCall) {
                                    if (FeatureFlags.isFifteenSecondRoulette()) {
                                        if (callSeconds < 16) {
                                            ChocoApplication.mainHandler.post(this::updateTimerText);
                                            if (callSeconds == 5) {
                                                ChocoApplication.mainHandler.post(this::showRouletteCard);
                                            }
                                            if (callSeconds == 15) {
                                                ChocoApplication.mainHandler.post(this::hideRouletteCard);
                                                if (roulettePaid) {
                                                    return;
                                                }
                                                if (callManager.checkCallMinutes(false, "")) {
                                                    roulettePaid = true;
                                                    startBuyMinuteTimer();
                                                    return;
                                                }
                                                rouletteViewModel.finishRoulette(bottomSheet.getState() != BottomSheetBehavior.STATE_EXPANDED);
                                                callViewModel.finishCall(false, false);
                                            }
                                        }
                                    } else if (callSeconds < 21) {
                                        ChocoApplication.mainHandler.post(this::updateCountdownText);
                                        if (callSeconds == 20) {
                                            if (!callManager.checkCallMinutes(false, "")) {
                                                endCallWithReason("after_20_sec_call_nec");
                                                callViewModel.finishCall(false, false);
                                                rouletteViewModel.finishRoulette(true);
                                            } else {
                                                roulettePaid = true;
                                                startBuyMinuteTimer();
                                            }
                                            ChocoApplication.mainHandler.post(this::hideCountdown);
                                        }
                                    }
                                }
                            }
                            if (callSeconds % 10 == 0 && remoteVideoStarted) {
                                Application.executorService.execute(this::checkRouletteCharge);
                            }
                        }
                    }
                };

                // The timer starts only with a channel name; a fake call instead ends itself after
                // 120 s.
                if (!TextUtils.isEmpty(channelName)) {
                    if (perSecondHandler != null) perSecondHandler.postDelayed(perSecondTask, 1000L);
                }
            } else {
                ChocoApplication.mainHandler.postDelayed(this::endFakeCall, 120000L);
            }

            binding.endCallButton.setOnClickListener(this::onEndCallClicked);
            // Age is appended only from 18 up, for example "name, 24"; the shown user is
            // remoteUser when the signed-in user is localUser.
            binding.userNameText.setText((isCurrentUserMatched() ? (remoteUser.userName + (remoteUser.age >= 18 ? ", " + remoteUser.age : "")) : (localUser.userName + (localUser.age >= 18 ? ", " + localUser.age : ""))));
            this.callManager = new ViewModelProvider(getActivity()).get(BillingViewModel.class);
            this.callManager.reloadBalanceAsync();
            binding.shopButton.setOnClickListener(this::onShopClicked);

            if (!callViewModel.isFakeCall()) {
                registerFrameObservers();
            }
            setupGestures();

            callViewModel.startObserving();
            // Gifts are enabled when the registry has items and the peer accepts gifts.
            setupBottomSheets(!EmojiRegistry.items.isEmpty() && ((!isCurrentUserMatched() && ((OtherUser) localUser).giftsAvailable) || (isCurrentUserMatched() && ((OtherUser) remoteUser).giftsAvailable)));
            this.callManager.loadingStateLiveData.observe(getViewLifecycleOwner(), this::onFreeCallChanged);

            // Coin pack purchases: balance work runs on a background executor, then view changes
            // are posted to the main thread.
            this.callManager.packPurchaseResultLiveData.observe(getViewLifecycleOwner(), new Observer<OneShotEvent<Pair<Boolean, CoinPack>>>() {
                private void applyPurchase(int balance, Pair pair) {
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        callManager.updateBalance(balance);
                        if (giftsViewModel.shopOpen) {
                            giftsViewModel.closeShop(true);
                        } else {
                            if (callManager.loadingStateLiveData.getValue() != null && callManager.loadingStateLiveData.getValue().getValue()) {
                                activity.onBackPressed();
                            }
                            // A successful purchase hides the sheet and, after the call ended,
                            // closes the screen. A failed one with 0 coins reopens the sheet after
                            // the call if checkCallMinutes returns true, and otherwise goes back.
                            if ((Boolean) pair.first) {
                                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                                dismissGiftBanner();
                                if (callEnded) {
                                    activity.onBackPressed();
                                }
                            } else if (((CoinPack) pair.second).coins == 0) {
                                if (callEnded && callManager.checkCallMinutes(false, "")) {
                                    showNeedCoinsSheet();
                                } else {
                                    activity.onBackPressed();
                                }
                            }
                        }
                    }
                }

                private void processPurchase(Pair pair) {
                    LiveData<Integer> balanceData = callManager.minutesBalanceLiveData;
                    // Falls back to 0 without balance data; after a successful purchase the
                    // balance is reloaded from the data manager.
                    int balance = balanceData != null ? balanceData.getValue() : 0;
                    if ((Boolean) pair.first) {
                        callManager.addCoins(((CoinPack) pair.second).coins);
                        ChocoApplication.getInstance().getDataManager().loadCurrentUser(true);
                        balance = ChocoApplication.getInstance().getDataManager().getBalance();
                    }
                    int finalBalance = balance;
                    ChocoApplication.mainHandler.post(() -> applyPurchase(finalBalance, pair));
                }

                @Override
                public void onChanged(OneShotEvent<Pair<Boolean, CoinPack>> event) {
                    Pair pair = event.observe(this);
                    if (pair != null) {
                        Application.executorService.execute(() -> processPurchase(pair));
                    }
                }
            });
            setupCameraSwap();
        } else {
            getActivity().onBackPressed();
        }
    }

    protected final MyEngineEventHandler getEventHandler() {
        return ChocoApplication.getInstance().getWorkerThread().eventHandler();
    }

    /**
     * Moves the top bar and gift button clear of the system bars and reacts to the keyboard. delta
     * is the IME height above the bottom inset; for example, IME 900 with inset 60 gives 840. An
     * opening keyboard lifts the content by delta, restores the expanded input height and hides
     * the local preview and camera button; a closed keyboard reverses this. A positive delta is
     * stored when it differs from the current or saved height.
     */
    @Override
    public void onInsetsApplied(WindowInsetsCompat insets) {
        ((ViewGroup.MarginLayoutParams) binding.topBar.getLayoutParams()).topMargin = topInset + ChocoApplication.getInstance().dpToPx(16);
        ((ViewGroup.MarginLayoutParams) binding.giftButton.getLayoutParams()).bottomMargin = bottomInset + ChocoApplication.getInstance().dpToPx(8);

        Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
        boolean imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime());
        int delta = ime.bottom - bottomInset;

        if (!imeVisible) {
            binding.messageInput.clearFocus();
        }

        ViewGroup.MarginLayoutParams inputLayoutParams = (ConstraintLayout.LayoutParams) binding.inputContainer.getLayoutParams();
        if (imeVisible && delta != keyboardHeight) {
            setContentTranslation(-delta);
            if (lastLineCount > 1) {
                inputLayoutParams.height = expandedInputHeight;
            }
            binding.localVideoContainer.setVisibility(View.INVISIBLE);
            binding.switchCameraButton.setVisibility(View.GONE);
        } else if (!imeVisible) {
            if (collapsedInputHeight > 0) {
                inputLayoutParams.height = collapsedInputHeight;
            }
            binding.localVideoContainer.setVisibility(View.VISIBLE);
            binding.switchCameraButton.setVisibility(View.VISIBLE);
            setContentTranslation(0.0f);
        }

        binding.inputContainer.invalidate();
        binding.inputContainer.requestLayout();

        keyboardVisible = imeVisible;
        updateSendButtonState();

        if (delta > 0) {
            int current = keyboardHeight;
            if (delta != current || current != ChocoApplication.getInstance().loadKeyboardHeight()) {
                keyboardHeight = delta;
                ChocoApplication.getInstance().saveKeyboardHeight(keyboardHeight);
            }
        }
    }

    @Override
    public void onWindowInsetsCleared() {
    }

    /**
     * Puts the local preview on top of the peer surface; uid 0 stands for the local user in the
     * canvas.
     */
    protected void setupLocalVideo2(FrameLayout container) {
        if (getRtcEngine2() == null) {
            endCall(true);
            return;
        }
        localVideoView = RtcEngine.CreateRendererView(container.getContext());
        container.addView(localVideoView);
        localVideoView.setZOrderOnTop(true);
        localVideoView.setZOrderMediaOverlay(true);
        getRtcEngine2().setupLocalVideo(new VideoCanvas(localVideoView, VideoCanvas.RENDER_MODE_HIDDEN, 0));
    }

    /**
     * Does nothing once detached. It records whether the keyboard was open before hiding it, and
     * resets the input's bottom margin.
     */
    public void dismissInput() {
        if (!isAdded()) return;
        giftSheetRequested = keyboardVisible;
        inputCollapsed = false;
        binding.messageInput.clearFocus();
        keyboardVisible = false;
        ChocoApplication.hideSoftInputForView(getActivity(), 0, binding.messageInput);
        ((ConstraintLayout.LayoutParams) binding.inputContainer.getLayoutParams()).bottomMargin = 0;
    }

    /**
     * The renderer is added to the container even when the engine is missing; it is bound to the
     * peer uid only when the engine exists.
     */
    protected void setupRemoteVideo2(int uid, FrameLayout container) {
        remoteVideoView = RtcEngine.CreateRendererView(container.getContext());
        container.addView(remoteVideoView);

        if (getRtcEngine2() == null) return;
        getRtcEngine2().setupRemoteVideo(new VideoCanvas(remoteVideoView, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        remoteVideoView.setVisibility(View.VISIBLE);
    }

    /**
     * Blurs the local preview when no face is found and clears the blur when a face returns, only
     * after remote video started and before the peer acknowledges. Repeated reports of the same
     * state return early, and a change drops pending blur posts on faceHandler. Blurring sends
     * add_sensitive_content to the peer.
     */
    @Override
    public void onFacePositionChanged(int imageWidth, int imageHeight, IRtcEngineEventHandler.AgoraFacePositionInfo[] infos) {
        if (remoteVideoStarted && !remoteSensitiveAcknowledged) {
            boolean hasFaces = false;
            for (IRtcEngineEventHandler.AgoraFacePositionInfo info : infos) {
                hasFaces = true;
            }
            if (!hasFaces && localBlurred || hasFaces && !localBlurred) {
                return;
            }
            faceHandler.removeCallbacksAndMessages(null);
            if (!localBlurred) {
                localBlurred = true;
                AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_ACTIVE_SCR_MY_VIDEO_BLUR);
                if (!sensitiveShownOnce) {
                    AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_ACTIVE_SCR_SENS_SHOWN);
                }
                ChocoApplication.mainHandler.post(this::onLocalSensitiveDetected);
                getAgoraEngine().sendDataMessage("{\"type\":\"add_sensitive_content\"}");
            } else {
                clearLocalBlur();
            }
        }
    }

    @Override
    public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {

    }

    @Override
    public void onFirstRemoteVideoFrame(int uid, int width, int height, int elapsed) {
        if (remoteVideoStarted) return;
        remoteVideoStarted = true;
        callViewModel.onRemoteVideoStarted();
        ChocoApplication.mainHandler.post(this::showRemoteVideo);
        if ("M".equals(ChocoApplication.getInstance().getDataManager().getCurrentUser().sexId)) {
            if (!isRouletteCall) {
                startBuyMinuteTimer();
            } else {
                Application.executorService.execute(this::checkRouletteEligibility);
            }
        }
        ChocoApplication.mainHandler.postDelayed(this::onRoundStart, 100L);
        ChocoApplication.mainHandler.postDelayed(this::onProhibitedNoteTimeout, 10500L);
        if (!remoteSensitiveAcknowledged && localBlurred)
            getAgoraEngine().sendDataMessage("{\"type\":\"add_sensitive_content\"}");
    }

    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {

    }

    @Override
    public void onLastmileProbeResult(IRtcEngineEventHandler.LastmileProbeResult result) {

    }

    @Override
    public void onLastmileQuality(int quality) {

    }

    /**
     * Handles the peer's sensitive-content protocol. add shows the notice and blurs incoming
     * video; remove hides the notice and stops the blur; response means the peer unblurred, so the
     * local blur is cleared and face changes stop blurring for the rest of the call. Malformed
     * JSON is only printed.
     */
    @Override
    public void onStreamMessage(int uid, int streamId, byte[] data) {
        try {
            String jsonStr = new String(data, StandardCharsets.UTF_8);
            String type = new JSONObject(jsonStr).optString("type", null);
            // Any message cancels pending mainHandler2 posts, including a queued gift-button
            // animation.
            mainHandler2.removeCallbacksAndMessages(null);
            if ("add_sensitive_content".equals(type)) {
                // The notice is skipped after a local unblur and while a gift animation, coins
                // banner or open sheet is on screen; refreshPending then stays unchanged, so peer
                // video is not blurred either.
                if (!sensitiveWarningActive && binding.giftAnimation.getVisibility() != View.VISIBLE && binding.coinsBanner.getVisibility() != View.VISIBLE && !(callManager != null && bottomSheet != null && bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED)) {
                    if (!sensitiveShownOnce) {
                        AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_ACTIVE_SCR_SENS_SHOWN);
                        sensitiveShownOnce = true;
                    }
                    checkSensitiveContent();
                    refreshPending = true;
                }
            } else if ("remove_sensitive_content".equals(type)) {
                mainHandler2.post(this::onSensitiveRemoved);
                refreshPending = false;
            } else if ("response_sensitive_content".equals(type)) {
                clearLocalBlur();
                remoteSensitiveAcknowledged = true;
                mainHandler2.post(this::onSensitiveResponse);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        if (!isAdded() || getActivity() == null) return;

        ChocoApplication.mainHandler.post(() -> onUserJoinedVideo(uid));

        if (isCurrentUserMatched()) {
            callViewModel.onCallConnected();
        }
    }

    /**
     * Reason 0 is logged as "op" and any other as "op_agora_offline". Setting endRequested and
     * userEndedCall keeps closeScreen and showAfterCallOffer from offering coins.
     */
    @Override
    public void onUserOffline(int uid, int reason) {
        endCallWithReason(reason == 0 ? "op" : "op_agora_offline");
        endRequested = true;
        userEndedCall = true;
        endCallWithDialog(true);
    }

    @Override
    public ActivityLiveRoomBinding createBinding(LayoutInflater inflater, ViewGroup container) {
        return ActivityLiveRoomBinding.inflate(inflater, container, false);
    }

    @Override
    public void onFragmentShown() {
        refreshCallState();
    }

    // The call's handlers and engine observer are cleared in onDestroy.
    @Override
    public void releaseResources() {
    }

    /**
     * A child screen with animateEnter shown before remote video arrives ends the call without a
     * dialog. A decline or close is logged only when the minutes or roulette check returns true,
     * and endRequested suppresses offers. The keyboard may then be restored.
     */
    @Override
    public void onChildAttached(BaseFragment fragment) {
        if (fragment.animateEnter && !remoteVideoStarted) {
            if (callManager != null) {
                if (!isRouletteCall) {
                    if (callManager.checkCallMinutes(false, channelKey)) {
                        if (callViewModel.isFakeCall()) {
                            AnalyticsTracker.logEventWithParam(AnalyticsEvent.VIDEOCALL_IN_SCR_DECLINE, "type", "f");
                        } else {
                            AnalyticsTracker.logEvent(callViewModel.getCallType() == 2 ? AnalyticsEvent.VIDEOCALL_IN_SCR_DECLINE : AnalyticsEvent.VIDEOCALL_OUT_SCR_CLOSE);
                        }
                    }
                } else if (callManager.checkRouletteBalance(false, channelKey)) {
                    AnalyticsTracker.logEvent(AnalyticsEvent.VIDEOCALL_OUT_SCR_CLOSE);
                }
                endRequested = true;
                endCallWithDialog(true);
            }
        }
        restoreKeyboardIfNeeded();
    }

    /**
     * Callbacks are registered before joining, so onUserJoined and onFirstRemoteVideoFrame reach
     * this fragment; the local renderer and preview start before joinChannel is called with uid 0.
     */
    protected void joinChannel2() {
        if (getRtcEngine2() == null) {
            endCall(true);
            return;
        }
        getEventHandler().addEventHandler(this);
        configEngine(callRole);
        setupLocalVideo2(binding.localVideoContainer);
        SurfaceView localVideoView = this.localVideoView;
        if (localVideoView != null) {
            localVideoView.setVisibility(View.VISIBLE);
        }
        getRtcEngine2().startPreview();
        getAgoraEngine().joinChannel(channelName, 0);
    }

    /**
     * With the sheet expanded, back closes the store, or steps back within gifts, or asks to leave
     * when checkCallMinutes returns false, and always returns false. Otherwise a live call shows
     * the end dialog, and the method returns callEnded.
     */
    @Override
    public boolean shouldShowMenu() {
        if (bottomSheet != null && bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            if (shopOpened) {
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                dismissGiftBanner();
                return false;
            }
            if (giftsViewModel.shopOpen) {
                if (giftsViewModel.giftDetailsOpen) {
                    giftsViewModel.closeShop(false);
                } else {
                    giftsViewModel.setGiftsVisible(true);
                }
            } else if (!callManager.checkCallMinutes(false, "")) {
                FragmentOverlayManager.showDialogByResIds(FragmentNavigator.getTopFragment(),
                        R.string.str_video_call_close_dialog_title, 0,
                        R.string.str_profile_delete_media_no, R.string.str_profile_delete_media_yes,
                        VideoCallActiveFragment::onCloseDialogDismissed, this::onBackPressedInCall);
            }
            return false;
        }
        if (!callEnded) {
            endCallWithDialog(false);
        }
        // After a call that showed remote video, the review prompt follows 500 ms later for
        // roulette calls and 300 ms later otherwise.
        if (callEnded && remoteVideoStarted) {
            ChocoApplication.mainHandler.postDelayed(VideoCallActiveFragment::showMinuteOfferDialog, isRouletteCall ? 500L : 300L);
        }
        return callEnded;
    }

    public boolean isCallerRemote() {
        return isCallerRole(callRole);
    }

    public boolean isCallerRole(int role) {
        return role == 1;
    }

    /**
     * True when the signed-in user is localUser; then remoteUser is the peer, and otherwise
     * localUser is.
     */
    public boolean isCurrentUserMatched() {
        return localUser != null && ChocoApplication.getInstance().getDataManager().getCurrentUser().uid == localUser.uid;
    }
}
