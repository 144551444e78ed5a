/*
 * Holds typed references to the views of the activity_live_room layout, so callers reach them
 * through fields instead of repeated id lookups. A binding is created in one of two ways: inflate
 * inflates the layout and hands its root to bind, or bind is called directly on a root that is
 * already inflated. bind resolves every listed id under that root in a fixed order. It builds the
 * instance only when all of them are present, and otherwise throws naming the first absent id. The
 * fields never change after construction, so they stay tied to the one view tree that was passed
 * to bind.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.video18.dating.R;
import com.dalsavel.view.BaseButton;
import com.dalsavel.view.BaseEditText;
import com.dalsavel.view.BaseTextView;
import com.dalsavel.view.FadeListView;

/**
 * Instances come only from inflate or bind, since the constructor is private. Implementing
 * ViewBinding lets code written against that interface get the root through getRoot without
 * knowing this concrete type.
 */
public final class ActivityLiveRoomBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. It is the very view handed to bind, cast to
   * CoordinatorLayout, so when reached through inflate it is the top-level view of the inflated
   * layout.
   */
  @NonNull
  private final CoordinatorLayout root;

  /**
   * Every public field below is final and is assigned once by the constructor from a lookup in
   * bind, so none is ever null and each points into the tree that bind was given. If the layout is
   * inflated again, a new binding is needed to reach the new views.
   */
  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final BaseButton approveSensitiveContentBtn;

  @NonNull
  public final AppCompatImageView blurIncome;

  @NonNull
  public final AppCompatImageView blurOutcome;

  @NonNull
  public final FrameLayout bottomSheetContainer;

  @NonNull
  public final ImageButton chatSendBtnSend;

  @NonNull
  public final BaseEditText chatSendTeMessageSend;

  @NonNull
  public final AppCompatImageView closeBtn;

  @NonNull
  public final BaseTextView coinsAmount;

  /**
   * Bound to current_chat_list. chatList further down is a separate field bound to chat_list, so
   * changing one list view does not touch the other.
   */
  @NonNull
  public final FadeListView currentChatList;

  @NonNull
  public final BaseTextView durationCount;

  @NonNull
  public final ConstraintLayout fifteenSecRouletteCardContainer;

  @NonNull
  public final AppCompatImageView fifteenSecRouletteClock;

  @NonNull
  public final BaseTextView fifteenSecRouletteClockDesc;

  /**
   * A ConstraintLayout Group draws nothing and holds no children. Setting its visibility applies
   * that visibility to every view it references, so it is used by toggling it rather than by
   * adding views to it.
   */
  @NonNull
  public final Group fifteenSecRouletteClockGroup;

  @NonNull
  public final BaseButton fifteenSecRouletteContinueBtn;

  @NonNull
  public final BaseTextView fifteenSecRouletteCountdown;

  @NonNull
  public final BaseTextView fifteenSecRouletteCountdownTitle;

  @NonNull
  public final BaseTextView fifteenSecRouletteDesc;

  @NonNull
  public final CircularProgressBar fifteenSecRouletteProgress;

  @NonNull
  public final BaseTextView fifteenSecRouletteSkip;

  @NonNull
  public final BaseButton fifteenSecRouletteSkipBtn;

  @NonNull
  public final RelativeLayout inputSection;

  @NonNull
  public final RelativeLayout needCoinsContainer;

  @NonNull
  public final LinearLayoutCompat needCoinsContainerInner;

  @NonNull
  public final BaseTextView needCoinsTitle;

  @NonNull
  public final BaseTextView rouletteCallCountdown;

  @NonNull
  public final AppCompatImageView showGiftPlaceholder;

  @NonNull
  public final AppCompatImageView showGiftsBtn;

  @NonNull
  public final FrameLayout smallVideoViewContainerRoot;

  @NonNull
  public final AppCompatImageView swapCameraBtn;

  @NonNull
  public final BaseTextView userName;

  @NonNull
  public final RelativeLayout userNameContainer;

  @NonNull
  public final ConstraintLayout videoCallRoot;

  @NonNull
  public final FrameLayout videoViewContainer;

  @NonNull
  public final LinearLayoutCompat videocallSensitiveContentPopup;

  @NonNull
  public final BaseTextView videocallSensitiveContentWarning;

  @NonNull
  public final BaseEditText messageInput;

  @NonNull
  public final RelativeLayout coinsBanner;

  @NonNull
  public final RelativeLayout inputContainer;

  @NonNull
  public final FadeListView chatList;

  @NonNull
  public final FrameLayout remoteVideoContainer;

  @NonNull
  public final LinearLayoutCompat sensitiveBanner;

  @NonNull
  public final LottieAnimationView giftAnimation;

  @NonNull
  public final AppCompatImageView giftButton;

  @NonNull
  public final FrameLayout remoteVideoLayout;

  @NonNull
  public final AppCompatImageView sendButton;

  @NonNull
  public final CircularProgressBar rouletteProgress;

  @NonNull
  public final FrameLayout rouletteOverlay;

  @NonNull
  public final ConstraintLayout roulettePanel;

  @NonNull
  public final AppCompatImageView localBlurImage;

  @NonNull
  public final AppCompatImageView remoteBlurImage;

  @NonNull
  public final BaseButton sensitiveContentButton;

  /**
   * Typed only as View, so callers get just the base View API here without a cast, and any widget
   * class carrying this id satisfies the lookup in bind.
   */
  @NonNull
  public final View sheetOffsetView;

  @NonNull
  public final BaseTextView userNameText;

  @NonNull
  public final AppCompatImageView switchCameraButton;

  @NonNull
  public final BaseTextView coinsBannerText;

  @NonNull
  public final AppCompatImageView giftImage;

  @NonNull
  public final BaseButton rouletteNextButton;

  @NonNull
  public final BaseButton rouletteSkipButton;

  @NonNull
  public final AppCompatImageView rouletteCloseButton;

  @NonNull
  public final BaseTextView rouletteDescText;

  @NonNull
  public final BaseTextView rouletteCountdownText;

  @NonNull
  public final BaseTextView rouletteTimerText;

  @NonNull
  public final BaseTextView rouletteTitleText;

  @NonNull
  public final AppCompatImageView endCallButton;

  @NonNull
  public final AppCompatImageView shopButton;

  @NonNull
  public final RelativeLayout topBar;

  @NonNull
  public final FrameLayout localVideoContainer;

  /**
   * Only bind calls this, passing arguments by position in the same order as these parameters.
   * Many neighbouring parameters share a type (several AppCompatImageView, BaseTextView and
   * FrameLayout in a row), so reordering either list still compiles but silently stores views in
   * the wrong fields. Adding a view means adding a field, a parameter, an assignment here and an
   * argument in bind, all in matching positions.
   */
  private ActivityLiveRoomBinding(@NonNull CoordinatorLayout root,
      @NonNull LottieAnimationView animationView,
      @NonNull BaseButton approveSensitiveContentBtn, @NonNull AppCompatImageView blurIncome,
      @NonNull AppCompatImageView blurOutcome, @NonNull FrameLayout bottomSheetContainer,
      @NonNull ImageButton chatSendBtnSend, @NonNull BaseEditText chatSendTeMessageSend,
      @NonNull AppCompatImageView closeBtn, @NonNull BaseTextView coinsAmount,
      @NonNull FadeListView currentChatList, @NonNull BaseTextView durationCount,
      @NonNull ConstraintLayout fifteenSecRouletteCardContainer,
      @NonNull AppCompatImageView fifteenSecRouletteClock,
      @NonNull BaseTextView fifteenSecRouletteClockDesc,
      @NonNull Group fifteenSecRouletteClockGroup, @NonNull BaseButton fifteenSecRouletteContinueBtn,
      @NonNull BaseTextView fifteenSecRouletteCountdown,
      @NonNull BaseTextView fifteenSecRouletteCountdownTitle,
      @NonNull BaseTextView fifteenSecRouletteDesc,
      @NonNull CircularProgressBar fifteenSecRouletteProgress,
      @NonNull BaseTextView fifteenSecRouletteSkip, @NonNull BaseButton fifteenSecRouletteSkipBtn,
      @NonNull RelativeLayout inputSection, @NonNull RelativeLayout needCoinsContainer,
      @NonNull LinearLayoutCompat needCoinsContainerInner, @NonNull BaseTextView needCoinsTitle,
      @NonNull BaseTextView rouletteCallCountdown, @NonNull AppCompatImageView showGiftPlaceholder,
      @NonNull AppCompatImageView showGiftsBtn,
      @NonNull FrameLayout smallVideoViewContainerRoot,
      @NonNull AppCompatImageView swapCameraBtn, @NonNull BaseTextView userName,
      @NonNull RelativeLayout userNameContainer, @NonNull ConstraintLayout videoCallRoot,
      @NonNull FrameLayout videoViewContainer,
      @NonNull LinearLayoutCompat videocallSensitiveContentPopup,
      @NonNull BaseTextView videocallSensitiveContentWarning,
      @NonNull BaseEditText messageInput, @NonNull RelativeLayout coinsBanner,
      @NonNull RelativeLayout inputContainer, @NonNull FadeListView chatList,
      @NonNull FrameLayout remoteVideoContainer, @NonNull LinearLayoutCompat sensitiveBanner,
      @NonNull LottieAnimationView giftAnimation, @NonNull AppCompatImageView giftButton,
      @NonNull FrameLayout remoteVideoLayout, @NonNull AppCompatImageView sendButton,
      @NonNull CircularProgressBar rouletteProgress, @NonNull FrameLayout rouletteOverlay,
      @NonNull ConstraintLayout roulettePanel, @NonNull AppCompatImageView localBlurImage,
      @NonNull AppCompatImageView remoteBlurImage, @NonNull BaseButton sensitiveContentButton,
      @NonNull View sheetOffsetView, @NonNull BaseTextView userNameText,
      @NonNull AppCompatImageView switchCameraButton, @NonNull BaseTextView coinsBannerText,
      @NonNull AppCompatImageView giftImage, @NonNull BaseButton rouletteNextButton,
      @NonNull BaseButton rouletteSkipButton, @NonNull AppCompatImageView rouletteCloseButton,
      @NonNull BaseTextView rouletteDescText, @NonNull BaseTextView rouletteCountdownText,
      @NonNull BaseTextView rouletteTimerText, @NonNull BaseTextView rouletteTitleText,
      @NonNull AppCompatImageView endCallButton, @NonNull AppCompatImageView shopButton,
      @NonNull RelativeLayout topBar, @NonNull FrameLayout localVideoContainer) {
    // Only stores references: no view is changed, measured or given a listener here, so building a
    // binding has no visible effect on the tree.
    this.root = root;
    this.animationView = animationView;
    this.approveSensitiveContentBtn = approveSensitiveContentBtn;
    this.blurIncome = blurIncome;
    this.blurOutcome = blurOutcome;
    this.bottomSheetContainer = bottomSheetContainer;
    this.chatSendBtnSend = chatSendBtnSend;
    this.chatSendTeMessageSend = chatSendTeMessageSend;
    this.closeBtn = closeBtn;
    this.coinsAmount = coinsAmount;
    this.currentChatList = currentChatList;
    this.durationCount = durationCount;
    this.fifteenSecRouletteCardContainer = fifteenSecRouletteCardContainer;
    this.fifteenSecRouletteClock = fifteenSecRouletteClock;
    this.fifteenSecRouletteClockDesc = fifteenSecRouletteClockDesc;
    this.fifteenSecRouletteClockGroup = fifteenSecRouletteClockGroup;
    this.fifteenSecRouletteContinueBtn = fifteenSecRouletteContinueBtn;
    this.fifteenSecRouletteCountdown = fifteenSecRouletteCountdown;
    this.fifteenSecRouletteCountdownTitle = fifteenSecRouletteCountdownTitle;
    this.fifteenSecRouletteDesc = fifteenSecRouletteDesc;
    this.fifteenSecRouletteProgress = fifteenSecRouletteProgress;
    this.fifteenSecRouletteSkip = fifteenSecRouletteSkip;
    this.fifteenSecRouletteSkipBtn = fifteenSecRouletteSkipBtn;
    this.inputSection = inputSection;
    this.needCoinsContainer = needCoinsContainer;
    this.needCoinsContainerInner = needCoinsContainerInner;
    this.needCoinsTitle = needCoinsTitle;
    this.rouletteCallCountdown = rouletteCallCountdown;
    this.showGiftPlaceholder = showGiftPlaceholder;
    this.showGiftsBtn = showGiftsBtn;
    this.smallVideoViewContainerRoot = smallVideoViewContainerRoot;
    this.swapCameraBtn = swapCameraBtn;
    this.userName = userName;
    this.userNameContainer = userNameContainer;
    this.videoCallRoot = videoCallRoot;
    this.videoViewContainer = videoViewContainer;
    this.videocallSensitiveContentPopup = videocallSensitiveContentPopup;
    this.videocallSensitiveContentWarning = videocallSensitiveContentWarning;
    this.messageInput = messageInput;
    this.coinsBanner = coinsBanner;
    this.inputContainer = inputContainer;
    this.chatList = chatList;
    this.remoteVideoContainer = remoteVideoContainer;
    this.sensitiveBanner = sensitiveBanner;
    this.giftAnimation = giftAnimation;
    this.giftButton = giftButton;
    this.remoteVideoLayout = remoteVideoLayout;
    this.sendButton = sendButton;
    this.rouletteProgress = rouletteProgress;
    this.rouletteOverlay = rouletteOverlay;
    this.roulettePanel = roulettePanel;
    this.localBlurImage = localBlurImage;
    this.remoteBlurImage = remoteBlurImage;
    this.sensitiveContentButton = sensitiveContentButton;
    this.sheetOffsetView = sheetOffsetView;
    this.userNameText = userNameText;
    this.switchCameraButton = switchCameraButton;
    this.coinsBannerText = coinsBannerText;
    this.giftImage = giftImage;
    this.rouletteNextButton = rouletteNextButton;
    this.rouletteSkipButton = rouletteSkipButton;
    this.rouletteCloseButton = rouletteCloseButton;
    this.rouletteDescText = rouletteDescText;
    this.rouletteCountdownText = rouletteCountdownText;
    this.rouletteTimerText = rouletteTimerText;
    this.rouletteTitleText = rouletteTitleText;
    this.endCallButton = endCallButton;
    this.shopButton = shopButton;
    this.topBar = topBar;
    this.localVideoContainer = localVideoContainer;
  }

  /**
   * Returns the same CoordinatorLayout on every call for the life of the binding; it is the top of
   * the tree that all the public fields point into.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return root;
  }

  /**
   * Inflates activity_live_room and binds it in one step. parent may be null only when
   * attachToParent is false, because the true branch calls parent.addView.
   */
  @NonNull
  public static ActivityLiveRoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent together with false lets the inflater build layout params that fit parent
    // while still returning the inflated root. With true, inflate would return parent itself, and
    // bind would then search the wrong view.
    View root = inflater.inflate(R.layout.activity_live_room, parent, false);
    // Attaching is done by hand so the returned root stays the inflated view; addView keeps the
    // layout params that were generated from parent during inflation.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after addView, so if a required view is absent the exception is thrown with the
    // root already added to parent.
    return bind(root);
  }

  /**
   * Resolves 69 ids under rootView, one after another, and constructs the binding only if each one
   * resolves. The first failure stops the scan, so a layout missing several views reports only the
   * earliest in this order. rootView must also be a CoordinatorLayout for the final cast to
   * succeed.
   */
  @NonNull
  public static ActivityLiveRoomBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // The label missingId and the String missingId declared after the block live in separate Java
    // namespaces, so they do not clash. break missingId jumps to the first statement after the
    // closing brace.
    missingId: {
      // findChildViewById searches the children of rootView and their subtrees and returns the
      // first match in child order; the root's own id is never matched. It returns null when
      // rootView is not a ViewGroup, so passing a lone TextView fails right here and the message
      // names animation_view. The result is cast to the declared type at this assignment, so a
      // view of another class under this id throws ClassCastException instead of reaching the null
      // check.
      id = R.id.animation_view;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      // Each lookup follows the same three steps: set id, look it up, break on null. Setting id
      // before the lookup is what lets the code after the block name the failing view; moving an
      // assignment after its lookup would report the previous id instead.
      if (animationView == null) {
        break missingId;
      }

      id = R.id.approve_sensitive_content_btn;
      BaseButton approveSensitiveContentBtn = ViewBindings.findChildViewById(rootView, id);
      if (approveSensitiveContentBtn == null) {
        break missingId;
      }

      id = R.id.blur_income;
      AppCompatImageView blurIncome = ViewBindings.findChildViewById(rootView, id);
      if (blurIncome == null) {
        break missingId;
      }

      id = R.id.blur_outcome;
      AppCompatImageView blurOutcome = ViewBindings.findChildViewById(rootView, id);
      if (blurOutcome == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_container;
      FrameLayout bottomSheetContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetContainer == null) {
        break missingId;
      }

      id = R.id.chat_send_btn_send;
      ImageButton chatSendBtnSend = ViewBindings.findChildViewById(rootView, id);
      if (chatSendBtnSend == null) {
        break missingId;
      }

      id = R.id.chat_send_te_message_send;
      BaseEditText chatSendTeMessageSend = ViewBindings.findChildViewById(rootView, id);
      if (chatSendTeMessageSend == null) {
        break missingId;
      }

      id = R.id.close_btn;
      AppCompatImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.coins_amount;
      BaseTextView coinsAmount = ViewBindings.findChildViewById(rootView, id);
      if (coinsAmount == null) {
        break missingId;
      }

      id = R.id.current_chat_list;
      FadeListView currentChatList = ViewBindings.findChildViewById(rootView, id);
      if (currentChatList == null) {
        break missingId;
      }

      id = R.id.duration_count;
      BaseTextView durationCount = ViewBindings.findChildViewById(rootView, id);
      if (durationCount == null) {
        break missingId;
      }

      id = R.id.fifteen_sec_roulette_card_container;
      ConstraintLayout fifteenSecRouletteCardContainer = ViewBindings.findChildViewById(rootView, id);
      if (fifteenSecRouletteCardContainer == null) {
        break missingId;
      }

      id = R.id.fifteen_sec_roulette_clock;
      AppCompatImageView fifteenSecRouletteClock = ViewBindings.findChildViewById(rootView, id);
      if (fifteenSecRouletteClock == null) {
        break missingId;
      }

      id = R.id.fifteen_sec_roulette_clock_desc;
      BaseTextView fifteenSecRouletteClockDesc = ViewBindings.findChildViewById(rootView, id);
      if (fifteenSecRouletteClockDesc == null) {
        break missingId;
      }

      // A Group is itself a View in the hierarchy, so it is found by id just like the visible
      // widgets around it.
      id = R.id.fifteen_sec_roulette_clock_group;
      Group fifteenSecRouletteClockGroup = ViewBindings.findChildViewById(rootView, id);
      if (fifteenSecRouletteClockGroup == null) {
        break missingId;
      }

      id = R.id.fifteen_sec_roulette_continue_btn;
      BaseButton fifteenSecRouletteContinueBtn = ViewBindings.findChildViewById(rootView, id);
      if (fifteenSecRouletteContinueBtn == null) {
        break missingId;
      }

      id = R.id.fifteen_sec_roulette_countdown;
      BaseTextView fifteenSecRouletteCountdown = ViewBindings.findChildViewById(rootView, id);
      if (fifteenSecRouletteCountdown == null) {
        break missingId;
      }

      id = R.id.fifteen_sec_roulette_countdown_title;
      BaseTextView fifteenSecRouletteCountdownTitle = ViewBindings.findChildViewById(rootView, id);
      if (fifteenSecRouletteCountdownTitle == null) {
        break missingId;
      }

      id = R.id.fifteen_sec_roulette_desc;
      BaseTextView fifteenSecRouletteDesc = ViewBindings.findChildViewById(rootView, id);
      if (fifteenSecRouletteDesc == null) {
        break missingId;
      }

      id = R.id.fifteen_sec_roulette_progress;
      CircularProgressBar fifteenSecRouletteProgress = ViewBindings.findChildViewById(rootView, id);
      if (fifteenSecRouletteProgress == null) {
        break missingId;
      }

      id = R.id.fifteen_sec_roulette_skip;
      BaseTextView fifteenSecRouletteSkip = ViewBindings.findChildViewById(rootView, id);
      if (fifteenSecRouletteSkip == null) {
        break missingId;
      }

      id = R.id.fifteen_sec_roulette_skip_btn;
      BaseButton fifteenSecRouletteSkipBtn = ViewBindings.findChildViewById(rootView, id);
      if (fifteenSecRouletteSkipBtn == null) {
        break missingId;
      }

      id = R.id.input_section;
      RelativeLayout inputSection = ViewBindings.findChildViewById(rootView, id);
      if (inputSection == null) {
        break missingId;
      }

      id = R.id.need_coins_container;
      RelativeLayout needCoinsContainer = ViewBindings.findChildViewById(rootView, id);
      if (needCoinsContainer == null) {
        break missingId;
      }

      id = R.id.need_coins_container_inner;
      LinearLayoutCompat needCoinsContainerInner = ViewBindings.findChildViewById(rootView, id);
      if (needCoinsContainerInner == null) {
        break missingId;
      }

      id = R.id.need_coins_title;
      BaseTextView needCoinsTitle = ViewBindings.findChildViewById(rootView, id);
      if (needCoinsTitle == null) {
        break missingId;
      }

      id = R.id.roulette_call_countdown;
      BaseTextView rouletteCallCountdown = ViewBindings.findChildViewById(rootView, id);
      if (rouletteCallCountdown == null) {
        break missingId;
      }

      id = R.id.show_gift_placeholder;
      AppCompatImageView showGiftPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (showGiftPlaceholder == null) {
        break missingId;
      }

      id = R.id.show_gifts_btn;
      AppCompatImageView showGiftsBtn = ViewBindings.findChildViewById(rootView, id);
      if (showGiftsBtn == null) {
        break missingId;
      }

      id = R.id.small_video_view_container_root;
      FrameLayout smallVideoViewContainerRoot = ViewBindings.findChildViewById(rootView, id);
      if (smallVideoViewContainerRoot == null) {
        break missingId;
      }

      id = R.id.swap_camera_btn;
      AppCompatImageView swapCameraBtn = ViewBindings.findChildViewById(rootView, id);
      if (swapCameraBtn == null) {
        break missingId;
      }

      id = R.id.user_name;
      BaseTextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.user_name_container;
      RelativeLayout userNameContainer = ViewBindings.findChildViewById(rootView, id);
      if (userNameContainer == null) {
        break missingId;
      }

      id = R.id.video_call_root;
      ConstraintLayout videoCallRoot = ViewBindings.findChildViewById(rootView, id);
      if (videoCallRoot == null) {
        break missingId;
      }

      id = R.id.video_view_container;
      FrameLayout videoViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (videoViewContainer == null) {
        break missingId;
      }

      id = R.id.videocall_sensitive_content_popup;
      LinearLayoutCompat videocallSensitiveContentPopup = ViewBindings.findChildViewById(rootView, id);
      if (videocallSensitiveContentPopup == null) {
        break missingId;
      }

      id = R.id.videocall_sensitive_content_warning;
      BaseTextView videocallSensitiveContentWarning = ViewBindings.findChildViewById(rootView, id);
      if (videocallSensitiveContentWarning == null) {
        break missingId;
      }

      id = R.id.message_input;
      BaseEditText messageInput = ViewBindings.findChildViewById(rootView, id);
      if (messageInput == null) {
        break missingId;
      }

      id = R.id.coins_banner;
      RelativeLayout coinsBanner = ViewBindings.findChildViewById(rootView, id);
      if (coinsBanner == null) {
        break missingId;
      }

      id = R.id.input_container;
      RelativeLayout inputContainer = ViewBindings.findChildViewById(rootView, id);
      if (inputContainer == null) {
        break missingId;
      }

      // Looks up chat_list, which is a different id from the current_chat_list looked up earlier.
      // Both must exist in the layout, and each field gets only the view that carries its own id.
      id = R.id.chat_list;
      FadeListView chatList = ViewBindings.findChildViewById(rootView, id);
      if (chatList == null) {
        break missingId;
      }

      id = R.id.remote_video_container;
      FrameLayout remoteVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (remoteVideoContainer == null) {
        break missingId;
      }

      id = R.id.sensitive_banner;
      LinearLayoutCompat sensitiveBanner = ViewBindings.findChildViewById(rootView, id);
      if (sensitiveBanner == null) {
        break missingId;
      }

      id = R.id.gift_animation;
      LottieAnimationView giftAnimation = ViewBindings.findChildViewById(rootView, id);
      if (giftAnimation == null) {
        break missingId;
      }

      id = R.id.gift_button;
      AppCompatImageView giftButton = ViewBindings.findChildViewById(rootView, id);
      if (giftButton == null) {
        break missingId;
      }

      id = R.id.remote_video_layout;
      FrameLayout remoteVideoLayout = ViewBindings.findChildViewById(rootView, id);
      if (remoteVideoLayout == null) {
        break missingId;
      }

      id = R.id.send_button;
      AppCompatImageView sendButton = ViewBindings.findChildViewById(rootView, id);
      if (sendButton == null) {
        break missingId;
      }

      id = R.id.roulette_progress;
      CircularProgressBar rouletteProgress = ViewBindings.findChildViewById(rootView, id);
      if (rouletteProgress == null) {
        break missingId;
      }

      id = R.id.roulette_overlay;
      FrameLayout rouletteOverlay = ViewBindings.findChildViewById(rootView, id);
      if (rouletteOverlay == null) {
        break missingId;
      }

      id = R.id.roulette_panel;
      ConstraintLayout roulettePanel = ViewBindings.findChildViewById(rootView, id);
      if (roulettePanel == null) {
        break missingId;
      }

      id = R.id.local_blur_image;
      AppCompatImageView localBlurImage = ViewBindings.findChildViewById(rootView, id);
      if (localBlurImage == null) {
        break missingId;
      }

      id = R.id.remote_blur_image;
      AppCompatImageView remoteBlurImage = ViewBindings.findChildViewById(rootView, id);
      if (remoteBlurImage == null) {
        break missingId;
      }

      id = R.id.sensitive_content_button;
      BaseButton sensitiveContentButton = ViewBindings.findChildViewById(rootView, id);
      if (sensitiveContentButton == null) {
        break missingId;
      }

      // Declared as View, so the implicit cast at this assignment accepts any view class with this
      // id. Every other lookup here can fail with ClassCastException if the widget type changes in
      // the layout, but this one cannot.
      id = R.id.sheet_offset_view;
      View sheetOffsetView = ViewBindings.findChildViewById(rootView, id);
      if (sheetOffsetView == null) {
        break missingId;
      }

      id = R.id.user_name_text;
      BaseTextView userNameText = ViewBindings.findChildViewById(rootView, id);
      if (userNameText == null) {
        break missingId;
      }

      id = R.id.switch_camera_button;
      AppCompatImageView switchCameraButton = ViewBindings.findChildViewById(rootView, id);
      if (switchCameraButton == null) {
        break missingId;
      }

      id = R.id.coins_banner_text;
      BaseTextView coinsBannerText = ViewBindings.findChildViewById(rootView, id);
      if (coinsBannerText == null) {
        break missingId;
      }

      id = R.id.gift_image;
      AppCompatImageView giftImage = ViewBindings.findChildViewById(rootView, id);
      if (giftImage == null) {
        break missingId;
      }

      id = R.id.roulette_next_button;
      BaseButton rouletteNextButton = ViewBindings.findChildViewById(rootView, id);
      if (rouletteNextButton == null) {
        break missingId;
      }

      id = R.id.roulette_skip_button;
      BaseButton rouletteSkipButton = ViewBindings.findChildViewById(rootView, id);
      if (rouletteSkipButton == null) {
        break missingId;
      }

      id = R.id.roulette_close_button;
      AppCompatImageView rouletteCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (rouletteCloseButton == null) {
        break missingId;
      }

      id = R.id.roulette_desc_text;
      BaseTextView rouletteDescText = ViewBindings.findChildViewById(rootView, id);
      if (rouletteDescText == null) {
        break missingId;
      }

      id = R.id.roulette_countdown_text;
      BaseTextView rouletteCountdownText = ViewBindings.findChildViewById(rootView, id);
      if (rouletteCountdownText == null) {
        break missingId;
      }

      id = R.id.roulette_timer_text;
      BaseTextView rouletteTimerText = ViewBindings.findChildViewById(rootView, id);
      if (rouletteTimerText == null) {
        break missingId;
      }

      id = R.id.roulette_title_text;
      BaseTextView rouletteTitleText = ViewBindings.findChildViewById(rootView, id);
      if (rouletteTitleText == null) {
        break missingId;
      }

      id = R.id.end_call_button;
      AppCompatImageView endCallButton = ViewBindings.findChildViewById(rootView, id);
      if (endCallButton == null) {
        break missingId;
      }

      id = R.id.shop_button;
      AppCompatImageView shopButton = ViewBindings.findChildViewById(rootView, id);
      if (shopButton == null) {
        break missingId;
      }

      id = R.id.top_bar;
      RelativeLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      // Last lookup. Reaching the return below means all 69 views were found, so no field will be
      // null.
      id = R.id.local_video_container;
      FrameLayout localVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (localVideoContainer == null) {
        break missingId;
      }

      // The cast to CoordinatorLayout happens only here, after every lookup has succeeded; a root
      // of another type throws ClassCastException at this point, never the missing-view exception.
      // The arguments must stay in the constructor's parameter order.
      return new ActivityLiveRoomBinding((CoordinatorLayout) rootView, animationView,
          approveSensitiveContentBtn, blurIncome, blurOutcome, bottomSheetContainer,
          chatSendBtnSend, chatSendTeMessageSend, closeBtn, coinsAmount, currentChatList,
          durationCount, fifteenSecRouletteCardContainer, fifteenSecRouletteClock,
          fifteenSecRouletteClockDesc, fifteenSecRouletteClockGroup, fifteenSecRouletteContinueBtn,
          fifteenSecRouletteCountdown, fifteenSecRouletteCountdownTitle, fifteenSecRouletteDesc,
          fifteenSecRouletteProgress, fifteenSecRouletteSkip, fifteenSecRouletteSkipBtn, inputSection,
          needCoinsContainer, needCoinsContainerInner, needCoinsTitle, rouletteCallCountdown,
          showGiftPlaceholder, showGiftsBtn, smallVideoViewContainerRoot, swapCameraBtn, userName,
          userNameContainer, videoCallRoot, videoViewContainer, videocallSensitiveContentPopup,
          videocallSensitiveContentWarning,
          messageInput, coinsBanner, inputContainer, chatList, remoteVideoContainer,
          sensitiveBanner, giftAnimation, giftButton, remoteVideoLayout, sendButton,
          rouletteProgress, rouletteOverlay, roulettePanel, localBlurImage, remoteBlurImage,
          sensitiveContentButton, sheetOffsetView, userNameText, switchCameraButton,
          coinsBannerText, giftImage, rouletteNextButton, rouletteSkipButton, rouletteCloseButton,
          rouletteDescText, rouletteCountdownText, rouletteTimerText, rouletteTitleText,
          endCallButton, shopButton, topBar, localVideoContainer);
    }
    // Reached only through a break, while id still holds the id whose lookup returned null.
    // getResourceName turns it into the package:type/entry form, such as <package>:id/close_btn
    // when close_btn is the first absent view. It throws Resources.NotFoundException if the id is
    // unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is signalled with NullPointerException, so callers that want to recover must catch
    // that type. The message is the fixed prefix followed by the resource name built above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
