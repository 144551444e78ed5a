/*
 * Binds the chat screen layout to typed references for its header, message list, input row, coin
 * prompt, gift and video-call controls, loading overlays and stubs. inflate loads the layout,
 * attaches it to the parent only when asked, and passes the root to bind. bind resolves each
 * required descendant by id in a fixed order and only then calls the private constructor, so every
 * public field of a constructed binding is non-null. The root view is stored twice, as root and as
 * coordinatorContainer. The first absent id aborts binding with a NullPointerException whose
 * message names that id.
 */
package app.ui.binding;

import android.support.library21.custom.SwipeRefreshLayoutBottom;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.readystatesoftware.viewbadger.BadgeView;
import com.video18.dating.R;
import com.dalsavel.view.BaseEditText;
import com.dalsavel.view.BaseTextView;

/**
 * A view binding.
 */
public final class ChatBinding implements ViewBinding {
  /**
   * Returned by getRoot, and the same object as coordinatorContainer.
   */
  @NonNull
  private final CoordinatorLayout root;

  @NonNull
  public final RelativeLayout actionBarRoot;

  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final AppCompatImageButton backToBottomBtn;

  @NonNull
  public final FrameLayout bottomSheetContainer;

  @NonNull
  public final RelativeLayout centerContainer;

  /**
   * The view at this id must be a SwipeRefreshLayoutBottom or a subclass, because the lookup's
   * inferred generic cast throws ClassCastException for any other class rather than returning
   * null.
   */
  @NonNull
  public final SwipeRefreshLayoutBottom chatMessagesContainer;

  /**
   * This field is not a child lookup: bind fills it with the root view itself, so it always equals
   * root.
   */
  @NonNull
  public final CoordinatorLayout coordinatorContainer;

  @NonNull
  public final ImageButton chatSendBtnSend;

  /**
   * Bound from the id chat_send_te_message_send, not from an id matching this field name, so
   * search the layout by that id.
   */
  @NonNull
  public final BaseEditText chatMessageInput;

  @NonNull
  public final BaseTextView coinsAmount;

  @NonNull
  public final RecyclerView currentChatList;

  /**
   * Bound from empty_chat_list_stub_container. A ViewStub is replaced in its parent when inflated,
   * so after that this reference is no longer in the tree, and a later bind on the same hierarchy
   * cannot return the stub.
   */
  @NonNull
  public final ViewStub emptyChatListStub;

  @NonNull
  public final FrameLayout firstLoadingStub;

  /**
   * Declared as plain View, so a view of any class with this id satisfies the lookup.
   */
  @NonNull
  public final View giftContainerShadow;

  @NonNull
  public final ConstraintLayout inputSection;

  @NonNull
  public final RelativeLayout leftActionContainer;

  @NonNull
  public final RelativeLayout needCoinsContainer;

  @NonNull
  public final LinearLayoutCompat needCoinsContainerInner;

  @NonNull
  public final BaseTextView needCoinsTitle;

  @NonNull
  public final AppCompatImageView reportUserInChat;

  @NonNull
  public final AppCompatImageView showGiftPlaceholder;

  @NonNull
  public final AppCompatImageView showGiftsBtn;

  @NonNull
  public final AppCompatImageView startVideoCallBtn;

  /**
   * Follows the same replace-on-inflate rule as emptyChatListStub: bind needs the stub to be
   * uninflated.
   */
  @NonNull
  public final ViewStub stubVideoCallRulesPopup;

  @NonNull
  public final BadgeView unreadedMessageCounter;

  @NonNull
  public final AppCompatImageView userAvatar;

  @NonNull
  public final BaseTextView userName;

  @NonNull
  public final AppCompatImageView userOnline;

  @NonNull
  public final FrameLayout inputOverlay;

  @NonNull
  public final FrameLayout loadingProgress;

  /**
   * Many parameters share a type, for example six AppCompatImageView, four FrameLayout and four
   * RelativeLayout arguments. A call that passes them in a different order still compiles but
   * binds the wrong views, so the call in bind must follow this exact order.
   */
  private ChatBinding(@NonNull CoordinatorLayout root, @NonNull RelativeLayout actionBarRoot,
      @NonNull LottieAnimationView animationView, @NonNull AppCompatImageButton backToBottomBtn,
      @NonNull FrameLayout bottomSheetContainer, @NonNull RelativeLayout centerContainer,
      @NonNull SwipeRefreshLayoutBottom chatMessagesContainer,
      @NonNull CoordinatorLayout coordinatorContainer, @NonNull ImageButton chatSendBtnSend,
      @NonNull BaseEditText chatMessageInput, @NonNull BaseTextView coinsAmount,
      @NonNull RecyclerView currentChatList, @NonNull ViewStub emptyChatListStub,
      @NonNull FrameLayout firstLoadingStub, @NonNull View giftContainerShadow,
      @NonNull ConstraintLayout inputSection, @NonNull RelativeLayout leftActionContainer,
      @NonNull RelativeLayout needCoinsContainer,
      @NonNull LinearLayoutCompat needCoinsContainerInner, @NonNull BaseTextView needCoinsTitle,
      @NonNull AppCompatImageView reportUserInChat,
      @NonNull AppCompatImageView showGiftPlaceholder, @NonNull AppCompatImageView showGiftsBtn,
      @NonNull AppCompatImageView startVideoCallBtn, @NonNull ViewStub stubVideoCallRulesPopup,
      @NonNull BadgeView unreadedMessageCounter, @NonNull AppCompatImageView userAvatar,
      @NonNull BaseTextView userName, @NonNull AppCompatImageView userOnline,
      @NonNull FrameLayout inputOverlay, @NonNull FrameLayout loadingProgress) {
    this.root = root;
    this.actionBarRoot = actionBarRoot;
    this.animationView = animationView;
    this.backToBottomBtn = backToBottomBtn;
    this.bottomSheetContainer = bottomSheetContainer;
    this.centerContainer = centerContainer;
    this.chatMessagesContainer = chatMessagesContainer;
    this.coordinatorContainer = coordinatorContainer;
    this.chatSendBtnSend = chatSendBtnSend;
    this.chatMessageInput = chatMessageInput;
    this.coinsAmount = coinsAmount;
    this.currentChatList = currentChatList;
    this.emptyChatListStub = emptyChatListStub;
    this.firstLoadingStub = firstLoadingStub;
    this.giftContainerShadow = giftContainerShadow;
    this.inputSection = inputSection;
    this.leftActionContainer = leftActionContainer;
    this.needCoinsContainer = needCoinsContainer;
    this.needCoinsContainerInner = needCoinsContainerInner;
    this.needCoinsTitle = needCoinsTitle;
    this.reportUserInChat = reportUserInChat;
    this.showGiftPlaceholder = showGiftPlaceholder;
    this.showGiftsBtn = showGiftsBtn;
    this.startVideoCallBtn = startVideoCallBtn;
    this.stubVideoCallRulesPopup = stubVideoCallRulesPopup;
    this.unreadedMessageCounter = unreadedMessageCounter;
    this.userAvatar = userAvatar;
    this.userName = userName;
    this.userOnline = userOnline;
    this.inputOverlay = inputOverlay;
    this.loadingProgress = loadingProgress;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return root;
  }

  @NonNull
  public static ChatBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
      boolean attachToParent) {
    // With attachToRoot false the parent only supplies layout params, and the addView below
    // attaches the root only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_chat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // When attachToParent is true the root is added before binding, so if bind throws, the parent
    // still holds the new view.
    return bind(root);
  }

  @NonNull
  public static ChatBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup writes id first. A null result breaks to the code after this labeled block with
    // id naming the missing view, and reaching the end of the block returns the binding instead.
    missingId: {
      id = R.id.action_bar_root;
      // The id is looked up in rootView's hierarchy, and the result is null when no view carries
      // it. The result type is inferred from the variable, so a view of the wrong class fails with
      // ClassCastException.
      RelativeLayout actionBarRoot = ViewBindings.findChildViewById(rootView, id);
      if (actionBarRoot == null) {
        break missingId;
      }

      id = R.id.animation_view;
      LottieAnimationView animationView = ViewBindings.findChildViewById(rootView, id);
      if (animationView == null) {
        break missingId;
      }

      id = R.id.back_to_bottom_btn;
      AppCompatImageButton backToBottomBtn = ViewBindings.findChildViewById(rootView, id);
      if (backToBottomBtn == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_container;
      FrameLayout bottomSheetContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetContainer == null) {
        break missingId;
      }

      id = R.id.center_container;
      RelativeLayout centerContainer = ViewBindings.findChildViewById(rootView, id);
      if (centerContainer == null) {
        break missingId;
      }

      id = R.id.chat_messages_container;
      SwipeRefreshLayoutBottom chatMessagesContainer = ViewBindings.findChildViewById(rootView, id);
      if (chatMessagesContainer == null) {
        break missingId;
      }

      // This container is the root itself, so it is cast rather than looked up. A root of another
      // class throws ClassCastException here, before any of the later ids are checked.
      CoordinatorLayout coordinatorContainer = (CoordinatorLayout) rootView;

      id = R.id.chat_send_btn_send;
      ImageButton chatSendBtnSend = ViewBindings.findChildViewById(rootView, id);
      if (chatSendBtnSend == null) {
        break missingId;
      }

      id = R.id.chat_send_te_message_send;
      BaseEditText chatMessageInput = ViewBindings.findChildViewById(rootView, id);
      if (chatMessageInput == null) {
        break missingId;
      }

      id = R.id.coins_amount;
      BaseTextView coinsAmount = ViewBindings.findChildViewById(rootView, id);
      if (coinsAmount == null) {
        break missingId;
      }

      id = R.id.current_chat_list;
      RecyclerView currentChatList = ViewBindings.findChildViewById(rootView, id);
      if (currentChatList == null) {
        break missingId;
      }

      id = R.id.empty_chat_list_stub_container;
      ViewStub emptyChatListStub = ViewBindings.findChildViewById(rootView, id);
      if (emptyChatListStub == null) {
        break missingId;
      }

      id = R.id.first_loading_stub;
      FrameLayout firstLoadingStub = ViewBindings.findChildViewById(rootView, id);
      if (firstLoadingStub == null) {
        break missingId;
      }

      id = R.id.gift_container_shadow;
      View giftContainerShadow = ViewBindings.findChildViewById(rootView, id);
      if (giftContainerShadow == null) {
        break missingId;
      }

      id = R.id.input_section;
      ConstraintLayout inputSection = ViewBindings.findChildViewById(rootView, id);
      if (inputSection == null) {
        break missingId;
      }

      id = R.id.left_action_container;
      RelativeLayout leftActionContainer = ViewBindings.findChildViewById(rootView, id);
      if (leftActionContainer == null) {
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

      id = R.id.report_user_in_chat;
      AppCompatImageView reportUserInChat = ViewBindings.findChildViewById(rootView, id);
      if (reportUserInChat == null) {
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

      id = R.id.start_video_call_btn;
      AppCompatImageView startVideoCallBtn = ViewBindings.findChildViewById(rootView, id);
      if (startVideoCallBtn == null) {
        break missingId;
      }

      id = R.id.stub_video_call_rules_popup;
      ViewStub stubVideoCallRulesPopup = ViewBindings.findChildViewById(rootView, id);
      if (stubVideoCallRulesPopup == null) {
        break missingId;
      }

      id = R.id.unreaded_message_counter;
      BadgeView unreadedMessageCounter = ViewBindings.findChildViewById(rootView, id);
      if (unreadedMessageCounter == null) {
        break missingId;
      }

      id = R.id.user_avatar;
      AppCompatImageView userAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }

      id = R.id.user_name;
      BaseTextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.user_online;
      AppCompatImageView userOnline = ViewBindings.findChildViewById(rootView, id);
      if (userOnline == null) {
        break missingId;
      }

      // input_overlay and loading_progress are checked last. If, say, user_name and
      // loading_progress were both missing, the message would name only user_name.
      id = R.id.input_overlay;
      FrameLayout inputOverlay = ViewBindings.findChildViewById(rootView, id);
      if (inputOverlay == null) {
        break missingId;
      }

      id = R.id.loading_progress;
      FrameLayout loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      // This second cast of rootView cannot fail, because the same cast already succeeded when
      // coordinatorContainer was set.
      return new ChatBinding((CoordinatorLayout) rootView, actionBarRoot, animationView,
          backToBottomBtn, bottomSheetContainer, centerContainer, chatMessagesContainer,
          coordinatorContainer, chatSendBtnSend, chatMessageInput, coinsAmount, currentChatList,
          emptyChatListStub, firstLoadingStub, giftContainerShadow, inputSection,
          leftActionContainer, needCoinsContainer, needCoinsContainerInner, needCoinsTitle,
          reportUserInChat, showGiftPlaceholder, showGiftsBtn, startVideoCallBtn,
          stubVideoCallRulesPopup, unreadedMessageCounter, userAvatar, userName, userOnline,
          inputOverlay, loadingProgress);
    }
    // Runs only after a break. It turns the id left in id into its full resource name, with
    // package, type and entry, for example ending in id/user_avatar.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked, so callers are not forced to handle it, and binding stops at the
    // first missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
