/*
 * Provides typed fields for the views of the roulette video-call start layout, twenty-one child
 * views under a ConstraintLayout root. inflate inflates without attaching, optionally adds the
 * tree to the parent, and hands it to bind. bind looks up every child by id in declaration order.
 * It throws a NullPointerException naming the first id it cannot find, and otherwise builds the
 * binding through the private constructor. Several fields come in pairs with similar names but
 * separate ids, and bind requires both members of each pair.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mackhartley.roundedprogressbar.RoundedProgressBar;
import com.video18.dating.R;
import com.dalsavel.view.BaseButton;
import com.dalsavel.view.BaseTextView;

/**
 * A view binding class for the layout resource {@code fragment_start_roulette_video_call.xml}.
 */
public final class StartRouletteVideoCallBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  /**
   * A Guideline is a View inside the ConstraintLayout, so it is found and required like any other
   * child.
   */
  @NonNull
  public final Guideline buttonsGuide;

  /**
   * Bound to cancel_call_btn. cancelCallButton below is bound to a different id,
   * cancel_call_button, and the two fields never share a view unless the layout gives both ids to
   * one view.
   */
  @NonNull
  public final AppCompatImageView cancelCallBtn;

  @NonNull
  public final FrameLayout closeContainerBack;

  @NonNull
  public final CardView closeVideoCallContainer;

  @NonNull
  public final BaseButton closeVideoCallNoBtn;

  @NonNull
  public final BaseButton closeVideoCallYesBtn;

  @NonNull
  public final BaseButton lineIsBusyBtn;

  @NonNull
  public final AppCompatImageView videocallAvatar;

  @NonNull
  public final RoundedProgressBar videocallConnectionProgressBar;

  @NonNull
  public final BaseTextView videocallUserConnectStatus;

  @NonNull
  public final LinearLayoutCompat videocallUserConnectStatusContainer;

  @NonNull
  public final BaseTextView videocallUserConnectStatusDesc;

  @NonNull
  public final BaseTextView videocallUserName;

  /**
   * Starts the second group of fields. Each has its own id, distinct from the similarly named
   * fields above: close_video_call_yes_button versus close_video_call_yes_btn, connect_status
   * versus videocall_user_connect_status, and so on. Changing one of a pair leaves the other
   * untouched.
   */
  @NonNull
  public final BaseButton closeVideoCallYesButton;

  @NonNull
  public final BaseButton closeVideoCallNoButton;

  @NonNull
  public final BaseTextView connectStatus;

  @NonNull
  public final BaseTextView connectStatusDesc;

  @NonNull
  public final BaseButton lineIsBusyButton;

  /**
   * A RoundedProgressBar with its own id, separate from videocallConnectionProgressBar. Both must
   * exist for bind to succeed.
   */
  @NonNull
  public final RoundedProgressBar connectionProgressBar;

  @NonNull
  public final BaseTextView userName;

  @NonNull
  public final AppCompatImageView cancelCallButton;

  /**
   * Reachable only from bind, which has already checked every argument for null. Parameters are
   * matched by position, and many share a type, such as the BaseButton and BaseTextView pairs. A
   * swap at the call site compiles silently but binds each field to its partner's view.
   */
  private StartRouletteVideoCallBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline buttonsGuide, @NonNull AppCompatImageView cancelCallBtn,
      @NonNull FrameLayout closeContainerBack, @NonNull CardView closeVideoCallContainer,
      @NonNull BaseButton closeVideoCallNoBtn, @NonNull BaseButton closeVideoCallYesBtn,
      @NonNull BaseButton lineIsBusyBtn, @NonNull AppCompatImageView videocallAvatar,
      @NonNull RoundedProgressBar videocallConnectionProgressBar,
      @NonNull BaseTextView videocallUserConnectStatus,
      @NonNull LinearLayoutCompat videocallUserConnectStatusContainer,
      @NonNull BaseTextView videocallUserConnectStatusDesc,
      @NonNull BaseTextView videocallUserName,
      @NonNull BaseButton closeVideoCallYesButton, @NonNull BaseButton closeVideoCallNoButton,
      @NonNull BaseTextView connectStatus, @NonNull BaseTextView connectStatusDesc,
      @NonNull BaseButton lineIsBusyButton, @NonNull RoundedProgressBar connectionProgressBar,
      @NonNull BaseTextView userName, @NonNull AppCompatImageView cancelCallButton) {
    this.root = rootView;
    this.buttonsGuide = buttonsGuide;
    this.cancelCallBtn = cancelCallBtn;
    this.closeContainerBack = closeContainerBack;
    this.closeVideoCallContainer = closeVideoCallContainer;
    this.closeVideoCallNoBtn = closeVideoCallNoBtn;
    this.closeVideoCallYesBtn = closeVideoCallYesBtn;
    this.lineIsBusyBtn = lineIsBusyBtn;
    this.videocallAvatar = videocallAvatar;
    this.videocallConnectionProgressBar = videocallConnectionProgressBar;
    this.videocallUserConnectStatus = videocallUserConnectStatus;
    this.videocallUserConnectStatusContainer = videocallUserConnectStatusContainer;
    this.videocallUserConnectStatusDesc = videocallUserConnectStatusDesc;
    this.videocallUserName = videocallUserName;
    this.closeVideoCallYesButton = closeVideoCallYesButton;
    this.closeVideoCallNoButton = closeVideoCallNoButton;
    this.connectStatus = connectStatus;
    this.connectStatusDesc = connectStatusDesc;
    this.lineIsBusyButton = lineIsBusyButton;
    this.connectionProgressBar = connectionProgressBar;
    this.userName = userName;
    this.cancelCallButton = cancelCallButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * Inflates detached so that layout params come from parent without a double attach, then adds
   * the view manually when attachToParent is true. That case needs a non-null parent, or addView
   * throws NullPointerException.
   */
  @NonNull
  public static StartRouletteVideoCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_start_roulette_video_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Twenty-one lookups in a labelled block. Each assigns id first, so a break carries the id of
   * the first view not found to the shared error path below the block.
   */
  @NonNull
  public static StartRouletteVideoCallBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // findChildViewById looks only below rootView. A view found under an id but of another
      // class, for example a non-Guideline here, throws ClassCastException at the assignment.
      id = R.id.buttons_guide;
      Guideline buttonsGuide = ViewBindings.findChildViewById(rootView, id);
      if (buttonsGuide == null) {
        break missingId;
      }

      id = R.id.cancel_call_btn;
      AppCompatImageView cancelCallBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelCallBtn == null) {
        break missingId;
      }

      id = R.id.close_container_back;
      FrameLayout closeContainerBack = ViewBindings.findChildViewById(rootView, id);
      if (closeContainerBack == null) {
        break missingId;
      }

      id = R.id.close_video_call_container;
      CardView closeVideoCallContainer = ViewBindings.findChildViewById(rootView, id);
      if (closeVideoCallContainer == null) {
        break missingId;
      }

      id = R.id.close_video_call_no_btn;
      BaseButton closeVideoCallNoBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeVideoCallNoBtn == null) {
        break missingId;
      }

      id = R.id.close_video_call_yes_btn;
      BaseButton closeVideoCallYesBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeVideoCallYesBtn == null) {
        break missingId;
      }

      id = R.id.line_is_busy_btn;
      BaseButton lineIsBusyBtn = ViewBindings.findChildViewById(rootView, id);
      if (lineIsBusyBtn == null) {
        break missingId;
      }

      id = R.id.videocall_avatar;
      AppCompatImageView videocallAvatar = ViewBindings.findChildViewById(rootView, id);
      if (videocallAvatar == null) {
        break missingId;
      }

      // The RoundedProgressBar type is inferred from the assignment. A plain progress view under
      // this id would fail with ClassCastException, not with the missing-view exception.
      id = R.id.videocall_connection_progress_bar;
      RoundedProgressBar videocallConnectionProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (videocallConnectionProgressBar == null) {
        break missingId;
      }

      id = R.id.videocall_user_connect_status;
      BaseTextView videocallUserConnectStatus = ViewBindings.findChildViewById(rootView, id);
      if (videocallUserConnectStatus == null) {
        break missingId;
      }

      id = R.id.videocall_user_connect_status_container;
      LinearLayoutCompat videocallUserConnectStatusContainer = ViewBindings.findChildViewById(rootView, id);
      if (videocallUserConnectStatusContainer == null) {
        break missingId;
      }

      id = R.id.videocall_user_connect_status_desc;
      BaseTextView videocallUserConnectStatusDesc = ViewBindings.findChildViewById(rootView, id);
      if (videocallUserConnectStatusDesc == null) {
        break missingId;
      }

      id = R.id.videocall_user_name;
      BaseTextView videocallUserName = ViewBindings.findChildViewById(rootView, id);
      if (videocallUserName == null) {
        break missingId;
      }

      // From here the second group of ids is resolved. A layout that has only the first group
      // therefore fails here, reporting close_video_call_yes_button.
      id = R.id.close_video_call_yes_button;
      BaseButton closeVideoCallYesButton = ViewBindings.findChildViewById(rootView, id);
      if (closeVideoCallYesButton == null) {
        break missingId;
      }

      id = R.id.close_video_call_no_button;
      BaseButton closeVideoCallNoButton = ViewBindings.findChildViewById(rootView, id);
      if (closeVideoCallNoButton == null) {
        break missingId;
      }

      id = R.id.connect_status;
      BaseTextView connectStatus = ViewBindings.findChildViewById(rootView, id);
      if (connectStatus == null) {
        break missingId;
      }

      id = R.id.connect_status_desc;
      BaseTextView connectStatusDesc = ViewBindings.findChildViewById(rootView, id);
      if (connectStatusDesc == null) {
        break missingId;
      }

      id = R.id.line_is_busy_button;
      BaseButton lineIsBusyButton = ViewBindings.findChildViewById(rootView, id);
      if (lineIsBusyButton == null) {
        break missingId;
      }

      id = R.id.connection_progress_bar;
      RoundedProgressBar connectionProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (connectionProgressBar == null) {
        break missingId;
      }

      id = R.id.user_name;
      BaseTextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // Final lookup. Passing it means all twenty-one children are present.
      id = R.id.cancel_call_button;
      AppCompatImageView cancelCallButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelCallButton == null) {
        break missingId;
      }

      // Casts the root to ConstraintLayout, which throws ClassCastException for any other root
      // class. The argument list must follow the constructor's parameter order one for one.
      return new StartRouletteVideoCallBinding((ConstraintLayout) rootView, buttonsGuide,
          cancelCallBtn, closeContainerBack, closeVideoCallContainer, closeVideoCallNoBtn,
          closeVideoCallYesBtn, lineIsBusyBtn, videocallAvatar, videocallConnectionProgressBar,
          videocallUserConnectStatus, videocallUserConnectStatusContainer,
          videocallUserConnectStatusDesc, videocallUserName,
          closeVideoCallYesButton, closeVideoCallNoButton, connectStatus, connectStatusDesc,
          lineIsBusyButton, connectionProgressBar, userName, cancelCallButton);
    }
    // Only reached through a break. getResourceName turns the stored id into "package:id/name",
    // for example "<package>:id/user_name" when user_name is the first one absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
