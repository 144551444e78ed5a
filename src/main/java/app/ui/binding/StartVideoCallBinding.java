/*
 * Binds the video-call start screen's views to typed fields, so the screen's code can show, hide
 * and fill them without its own id lookups. inflate creates the view tree from the layout resource
 * and passes its root to bind. bind is also usable directly on a tree built elsewhere. bind walks
 * a long chain of required lookups in field order, builds the instance only when every id
 * resolves, and otherwise throws with the first missing id. The fields fall into two sets: earlier
 * lookups use explicit casts, and later ones rely on inferred types. Both sets must exist in the
 * layout, because neither is optional.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;

import com.mackhartley.roundedprogressbar.RoundedProgressBar;
import com.video18.dating.R;
import com.dalsavel.view.BaseButton;
import com.dalsavel.view.BaseTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class StartVideoCallBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the given view to ConstraintLayout only after all child
   * lookups succeed, so a root of another type throws ClassCastException then.
   */
  private final ConstraintLayout rootView;

  /**
   * A Guideline is a ConstraintLayout helper that only anchors constraints and draws nothing. It
   * still has to be present for bind to succeed.
   */
  public final Guideline buttonsGuide;

  public final FrameLayout closeContainerBack;

  public final CardView closeVideoCallContainer;

  public final BaseButton closeVideoCallNoBtn;

  public final BaseButton closeVideoCallYesBtn;

  /**
   * A ConstraintLayout Group applies its visibility to every view it references, so one call here
   * can show or hide several controls at once. The same holds for outVideoCallBtn,
   * outgoingControls and incomingControls.
   */
  public final Group inVideoCallBtn;

  public final BaseButton lineIsBusyBtn;

  public final Group outVideoCallBtn;

  /**
   * When a ViewStub is inflated, it replaces itself in its parent with the inflated content. This
   * reference then still points at the detached stub, so the new content has to be taken from the
   * value returned by inflate().
   */
  public final ViewStub stubVideoCallRulesPopup;

  public final AppCompatImageButton videocallAcceptBtn;

  public final BaseTextView videocallAcceptDesc;

  public final AppCompatImageView videocallAvatar;

  public final AppCompatImageView videocallBgAvatar;

  public final AppCompatImageButton videocallCancelBtn;

  public final BaseTextView videocallCancelBtn2;

  public final BaseTextView videocallCancelDesc;

  public final RoundedProgressBar videocallConnectionProgressBar;

  public final AppCompatImageButton videocallDeclineBtn;

  public final BaseTextView videocallUserConnectStatus;

  public final BaseTextView videocallUserName;

  /**
   * Begins the second set of fields. Its lookups in bind use inferred types instead of casts, but
   * they are just as mandatory: a layout that holds only the earlier ids still fails bind here.
   */
  public final FrameLayout endCallOverlay;

  public final CardView endCallDialog;

  public final BaseButton btnEndCallConfirm;

  public final BaseButton btnEndCallCancel;

  public final Group outgoingControls;

  public final Group incomingControls;

  public final LinearLayoutCompat connectingLayout;

  public final BaseTextView tvStatus;

  public final RoundedProgressBar connectingProgress;

  /**
   * A second ViewStub, subject to the same rule as stubVideoCallRulesPopup. After inflation the
   * field refers to the removed stub, not to what replaced it.
   */
  public final ViewStub rulesStub;

  public final BaseButton btnBusyClose;

  public final AppCompatImageView ivBackground;

  public final AppCompatImageView ivAvatar;

  public final BaseTextView tvUserName;

  public final AppCompatImageButton btnHangUp;

  public final AppCompatImageView btnClose;

  public final AppCompatImageButton btnAccept;

  /**
   * Copies the found views into final fields without checks. It is private and called only from
   * bind, which reaches this call only when every lookup has returned a view, so no field is null.
   */
  private StartVideoCallBinding(ConstraintLayout rootView,
      Guideline buttonsGuide, FrameLayout closeContainerBack,
      CardView closeVideoCallContainer, BaseButton closeVideoCallNoBtn,
      BaseButton closeVideoCallYesBtn, Group inVideoCallBtn,
      BaseButton lineIsBusyBtn, Group outVideoCallBtn,
      ViewStub stubVideoCallRulesPopup, AppCompatImageButton videocallAcceptBtn,
      BaseTextView videocallAcceptDesc, AppCompatImageView videocallAvatar,
      AppCompatImageView videocallBgAvatar, AppCompatImageButton videocallCancelBtn,
      BaseTextView videocallCancelBtn2, BaseTextView videocallCancelDesc,
      RoundedProgressBar videocallConnectionProgressBar,
      AppCompatImageButton videocallDeclineBtn,
      BaseTextView videocallUserConnectStatus, BaseTextView videocallUserName,
      FrameLayout endCallOverlay, CardView endCallDialog,
      BaseButton btnEndCallConfirm, BaseButton btnEndCallCancel,
      Group outgoingControls, Group incomingControls,
      LinearLayoutCompat connectingLayout, BaseTextView tvStatus,
      RoundedProgressBar connectingProgress, ViewStub rulesStub,
      BaseButton btnBusyClose, AppCompatImageView ivBackground,
      AppCompatImageView ivAvatar, BaseTextView tvUserName,
      AppCompatImageButton btnHangUp, AppCompatImageView btnClose,
      AppCompatImageButton btnAccept) {
    this.rootView = rootView;
    this.buttonsGuide = buttonsGuide;
    this.closeContainerBack = closeContainerBack;
    this.closeVideoCallContainer = closeVideoCallContainer;
    this.closeVideoCallNoBtn = closeVideoCallNoBtn;
    this.closeVideoCallYesBtn = closeVideoCallYesBtn;
    this.inVideoCallBtn = inVideoCallBtn;
    this.lineIsBusyBtn = lineIsBusyBtn;
    this.outVideoCallBtn = outVideoCallBtn;
    this.stubVideoCallRulesPopup = stubVideoCallRulesPopup;
    this.videocallAcceptBtn = videocallAcceptBtn;
    this.videocallAcceptDesc = videocallAcceptDesc;
    this.videocallAvatar = videocallAvatar;
    this.videocallBgAvatar = videocallBgAvatar;
    this.videocallCancelBtn = videocallCancelBtn;
    this.videocallCancelBtn2 = videocallCancelBtn2;
    this.videocallCancelDesc = videocallCancelDesc;
    this.videocallConnectionProgressBar = videocallConnectionProgressBar;
    this.videocallDeclineBtn = videocallDeclineBtn;
    this.videocallUserConnectStatus = videocallUserConnectStatus;
    this.videocallUserName = videocallUserName;
    this.endCallOverlay = endCallOverlay;
    this.endCallDialog = endCallDialog;
    this.btnEndCallConfirm = btnEndCallConfirm;
    this.btnEndCallCancel = btnEndCallCancel;
    this.outgoingControls = outgoingControls;
    this.incomingControls = incomingControls;
    this.connectingLayout = connectingLayout;
    this.tvStatus = tvStatus;
    this.connectingProgress = connectingProgress;
    this.rulesStub = rulesStub;
    this.btnBusyClose = btnBusyClose;
    this.ivBackground = ivBackground;
    this.ivAvatar = ivAvatar;
    this.tvUserName = tvUserName;
    this.btnHangUp = btnHangUp;
    this.btnClose = btnClose;
    this.btnAccept = btnAccept;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating with attachToRoot false makes inflate return the layout's own root while still
   * applying the parent's layout parameters. Attaching manually afterwards means bind receives
   * that root whether or not attachToParent is set. With attachToParent true, a null parent throws
   * NullPointerException at addView.
   */
  public static StartVideoCallBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_start_video_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every lookup is required and they run in field order. The first absent id stops the chain, and
   * the views after it are never searched for. The method has no fallbacks and accepts no optional
   * views.
   */
  public static StartVideoCallBinding bind(View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // A break from any lookup skips the return and lands on the shared throw, with id still
    // holding the id that failed. For instance, if everything up to videocall_user_name resolves
    // but end_call_overlay is absent, the exception names end_call_overlay, in a form such as
    // <package>:id/end_call_overlay.
    missingId: {
      id = R.id.buttons_guide;
      // findChildViewById searches the root's descendants. The explicit cast throws
      // ClassCastException when the id belongs to a view of a different class, so a changed widget
      // type in the layout must be matched by the field type here.
      Guideline buttonsGuide = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (buttonsGuide == null) {
        break missingId;
      }

      id = R.id.close_container_back;
      FrameLayout closeContainerBack = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (closeContainerBack == null) {
        break missingId;
      }

      id = R.id.close_video_call_container;
      CardView closeVideoCallContainer = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (closeVideoCallContainer == null) {
        break missingId;
      }

      id = R.id.close_video_call_no_btn;
      BaseButton closeVideoCallNoBtn = (BaseButton) ViewBindings.findChildViewById(rootView, id);
      if (closeVideoCallNoBtn == null) {
        break missingId;
      }

      id = R.id.close_video_call_yes_btn;
      BaseButton closeVideoCallYesBtn = (BaseButton) ViewBindings.findChildViewById(rootView, id);
      if (closeVideoCallYesBtn == null) {
        break missingId;
      }

      id = R.id.in_video_call_btn;
      Group inVideoCallBtn = (Group) ViewBindings.findChildViewById(rootView, id);
      if (inVideoCallBtn == null) {
        break missingId;
      }

      id = R.id.line_is_busy_btn;
      BaseButton lineIsBusyBtn = (BaseButton) ViewBindings.findChildViewById(rootView, id);
      if (lineIsBusyBtn == null) {
        break missingId;
      }

      id = R.id.out_video_call_btn;
      Group outVideoCallBtn = (Group) ViewBindings.findChildViewById(rootView, id);
      if (outVideoCallBtn == null) {
        break missingId;
      }

      id = R.id.stub_video_call_rules_popup;
      // This succeeds only while a view with this id is in the tree. A ViewStub removes itself
      // from its parent when inflated, so binding is meant to happen before either stub is
      // inflated.
      ViewStub stubVideoCallRulesPopup = (ViewStub) ViewBindings.findChildViewById(rootView, id);
      if (stubVideoCallRulesPopup == null) {
        break missingId;
      }

      id = R.id.videocall_accept_btn;
      AppCompatImageButton videocallAcceptBtn = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (videocallAcceptBtn == null) {
        break missingId;
      }

      id = R.id.videocall_accept_desc;
      BaseTextView videocallAcceptDesc = (BaseTextView) ViewBindings.findChildViewById(rootView, id);
      if (videocallAcceptDesc == null) {
        break missingId;
      }

      id = R.id.videocall_avatar;
      AppCompatImageView videocallAvatar = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (videocallAvatar == null) {
        break missingId;
      }

      id = R.id.videocall_bg_avatar;
      AppCompatImageView videocallBgAvatar = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (videocallBgAvatar == null) {
        break missingId;
      }

      id = R.id.videocall_cancel_btn;
      AppCompatImageButton videocallCancelBtn = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (videocallCancelBtn == null) {
        break missingId;
      }

      id = R.id.videocall_cancel_btn_2;
      BaseTextView videocallCancelBtn2 = (BaseTextView) ViewBindings.findChildViewById(rootView, id);
      if (videocallCancelBtn2 == null) {
        break missingId;
      }

      id = R.id.videocall_cancel_desc;
      BaseTextView videocallCancelDesc = (BaseTextView) ViewBindings.findChildViewById(rootView, id);
      if (videocallCancelDesc == null) {
        break missingId;
      }

      id = R.id.videocall_connection_progress_bar;
      RoundedProgressBar videocallConnectionProgressBar = (RoundedProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (videocallConnectionProgressBar == null) {
        break missingId;
      }

      id = R.id.videocall_decline_btn;
      AppCompatImageButton videocallDeclineBtn = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (videocallDeclineBtn == null) {
        break missingId;
      }

      id = R.id.videocall_user_connect_status;
      BaseTextView videocallUserConnectStatus = (BaseTextView) ViewBindings.findChildViewById(rootView, id);
      if (videocallUserConnectStatus == null) {
        break missingId;
      }

      id = R.id.videocall_user_name;
      BaseTextView videocallUserName = (BaseTextView) ViewBindings.findChildViewById(rootView, id);
      if (videocallUserName == null) {
        break missingId;
      }

      id = R.id.end_call_overlay;
      // From here on, the declared variable type fixes the generic return type of
      // findChildViewById, so there is no written cast. The conversion is still checked at run
      // time, and a view of the wrong class throws ClassCastException exactly as the explicit
      // casts above do.
      FrameLayout endCallOverlay = ViewBindings.findChildViewById(rootView, id);
      if (endCallOverlay == null) {
        break missingId;
      }

      id = R.id.end_call_dialog;
      CardView endCallDialog = ViewBindings.findChildViewById(rootView, id);
      if (endCallDialog == null) {
        break missingId;
      }

      id = R.id.btn_end_call_confirm;
      BaseButton btnEndCallConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnEndCallConfirm == null) {
        break missingId;
      }

      id = R.id.btn_end_call_cancel;
      BaseButton btnEndCallCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnEndCallCancel == null) {
        break missingId;
      }

      id = R.id.outgoing_controls;
      // A Group is a child view of the ConstraintLayout, so it is found by the same descendant
      // search as any widget. Without it, bind fails like any other missing view.
      Group outgoingControls = ViewBindings.findChildViewById(rootView, id);
      if (outgoingControls == null) {
        break missingId;
      }

      id = R.id.incoming_controls;
      Group incomingControls = ViewBindings.findChildViewById(rootView, id);
      if (incomingControls == null) {
        break missingId;
      }

      id = R.id.connecting_layout;
      LinearLayoutCompat connectingLayout = ViewBindings.findChildViewById(rootView, id);
      if (connectingLayout == null) {
        break missingId;
      }

      id = R.id.tv_status;
      BaseTextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.connecting_progress;
      RoundedProgressBar connectingProgress = ViewBindings.findChildViewById(rootView, id);
      if (connectingProgress == null) {
        break missingId;
      }

      id = R.id.rules_stub;
      // Like the first stub lookup, this needs the stub itself to still be in the tree. If it has
      // already been inflated and replaced, bind can fail here.
      ViewStub rulesStub = ViewBindings.findChildViewById(rootView, id);
      if (rulesStub == null) {
        break missingId;
      }

      id = R.id.btn_busy_close;
      BaseButton btnBusyClose = ViewBindings.findChildViewById(rootView, id);
      if (btnBusyClose == null) {
        break missingId;
      }

      id = R.id.iv_background;
      AppCompatImageView ivBackground = ViewBindings.findChildViewById(rootView, id);
      if (ivBackground == null) {
        break missingId;
      }

      id = R.id.iv_avatar;
      AppCompatImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.tv_user_name;
      BaseTextView tvUserName = ViewBindings.findChildViewById(rootView, id);
      if (tvUserName == null) {
        break missingId;
      }

      id = R.id.btn_hang_up;
      AppCompatImageButton btnHangUp = ViewBindings.findChildViewById(rootView, id);
      if (btnHangUp == null) {
        break missingId;
      }

      id = R.id.btn_close;
      AppCompatImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_accept;
      AppCompatImageButton btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      // Reached only when all lookups returned a view. The root cast comes last, so a missing
      // child is always reported before a wrong root type.
      return new StartVideoCallBinding((ConstraintLayout) rootView, buttonsGuide, closeContainerBack,
          closeVideoCallContainer, closeVideoCallNoBtn, closeVideoCallYesBtn, inVideoCallBtn,
          lineIsBusyBtn, outVideoCallBtn, stubVideoCallRulesPopup, videocallAcceptBtn,
          videocallAcceptDesc, videocallAvatar, videocallBgAvatar, videocallCancelBtn,
          videocallCancelBtn2, videocallCancelDesc, videocallConnectionProgressBar,
          videocallDeclineBtn, videocallUserConnectStatus, videocallUserName,
          endCallOverlay, endCallDialog, btnEndCallConfirm, btnEndCallCancel, outgoingControls,
          incomingControls, connectingLayout, tvStatus, connectingProgress, rulesStub, btnBusyClose,
          ivBackground, ivAvatar, tvUserName, btnHangUp, btnClose, btnAccept);
    }
    // Only a break reaches this line. getResourceName converts the numeric id into its
    // package:type/name form, so the message identifies the missing view by name instead of by
    // number.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
