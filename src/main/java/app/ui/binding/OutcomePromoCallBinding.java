/*
 * Binds the children of the fragment_outcome_promo_call layout to typed final fields, so screen
 * code reaches them without repeated id lookups. inflate builds the layout and hands its root to
 * bind. bind finds each required child by id and passes them all to the private constructor. A
 * missing child aborts bind with a NullPointerException naming that id, so a binding exists only
 * when every field points at a real view. getRoot returns the CoordinatorLayout at the top of the
 * layout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.camera.view.PreviewView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mackhartley.roundedprogressbar.RoundedProgressBar;
import com.video18.dating.R;
import com.dalsavel.view.BaseButton;
import com.dalsavel.view.BaseTextView;

public final class OutcomePromoCallBinding implements ViewBinding {
  /**
   * Private and reached through getRoot, as ViewBinding requires; bind sets it by casting the view
   * it was given.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * A Guideline draws nothing, yet bind still treats its id as required like any drawn view.
   */
  @NonNull
  public final Guideline buttonsGuide;

  @NonNull
  public final FrameLayout bottomSheetStoreContainer;

  /**
   * Holds only the reference to the CameraX preview surface; nothing here starts a camera.
   */
  @NonNull
  public final PreviewView cameraSurface;

  @NonNull
  public final View cameraSurfaceStub;

  @NonNull
  public final AppCompatImageView closeBtn;

  @NonNull
  public final FrameLayout closeContainerBack;

  @NonNull
  public final CardView closeVideoCallContainer;

  @NonNull
  public final BaseButton closeVideoCallNoBtn;

  @NonNull
  public final BaseButton closeVideoCallYesBtn;

  @NonNull
  public final BaseTextView coinsAmount;

  @NonNull
  public final RelativeLayout needCoinsContainer;

  @NonNull
  public final LinearLayoutCompat needCoinsContainerInner;

  /**
   * A ConstraintLayout Group: its visibility applies to every view it references in the layout.
   */
  @NonNull
  public final Group outVideoCallBtn;

  @NonNull
  public final ConstraintLayout promoCallContainer;

  @NonNull
  public final ConstraintLayout promoCallVideoContainer;

  @NonNull
  public final BaseTextView userName;

  @NonNull
  public final RelativeLayout userNameContainer;

  @NonNull
  public final AppCompatImageView videocallAvatar;

  @NonNull
  public final AppCompatImageView videocallBgAvatar;

  @NonNull
  public final AppCompatImageButton videocallCancelBtn;

  @NonNull
  public final BaseTextView videocallCancelBtn2;

  @NonNull
  public final BaseTextView videocallCancelDesc;

  @NonNull
  public final RoundedProgressBar videocallConnectionProgressBar;

  @NonNull
  public final BaseTextView videocallProhibited;

  @NonNull
  public final BaseTextView videocallUserConnectStatus;

  @NonNull
  public final BaseTextView videocallUserName;

  /**
   * Parameters come in the order bind passes them, which is not field declaration order:
   * bottomSheetStoreContainer precedes buttonsGuide. A change to one list must be matched in the
   * other.
   */
  private OutcomePromoCallBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FrameLayout bottomSheetStoreContainer, @NonNull Guideline buttonsGuide,
      @NonNull PreviewView cameraSurface, @NonNull View cameraSurfaceStub,
      @NonNull AppCompatImageView closeBtn, @NonNull FrameLayout closeContainerBack,
      @NonNull CardView closeVideoCallContainer, @NonNull BaseButton closeVideoCallNoBtn,
      @NonNull BaseButton closeVideoCallYesBtn, @NonNull BaseTextView coinsAmount,
      @NonNull RelativeLayout needCoinsContainer,
      @NonNull LinearLayoutCompat needCoinsContainerInner, @NonNull Group outVideoCallBtn,
      @NonNull ConstraintLayout promoCallContainer,
      @NonNull ConstraintLayout promoCallVideoContainer, @NonNull BaseTextView userName,
      @NonNull RelativeLayout userNameContainer, @NonNull AppCompatImageView videocallAvatar,
      @NonNull AppCompatImageView videocallBgAvatar,
      @NonNull AppCompatImageButton videocallCancelBtn,
      @NonNull BaseTextView videocallCancelBtn2, @NonNull BaseTextView videocallCancelDesc,
      @NonNull RoundedProgressBar videocallConnectionProgressBar,
      @NonNull BaseTextView videocallProhibited,
      @NonNull BaseTextView videocallUserConnectStatus, @NonNull BaseTextView videocallUserName) {
    this.rootView = rootView;
    this.bottomSheetStoreContainer = bottomSheetStoreContainer;
    this.buttonsGuide = buttonsGuide;
    this.cameraSurface = cameraSurface;
    this.cameraSurfaceStub = cameraSurfaceStub;
    this.closeBtn = closeBtn;
    this.closeContainerBack = closeContainerBack;
    this.closeVideoCallContainer = closeVideoCallContainer;
    this.closeVideoCallNoBtn = closeVideoCallNoBtn;
    this.closeVideoCallYesBtn = closeVideoCallYesBtn;
    this.coinsAmount = coinsAmount;
    this.needCoinsContainer = needCoinsContainer;
    this.needCoinsContainerInner = needCoinsContainerInner;
    this.outVideoCallBtn = outVideoCallBtn;
    this.promoCallContainer = promoCallContainer;
    this.promoCallVideoContainer = promoCallVideoContainer;
    this.userName = userName;
    this.userNameContainer = userNameContainer;
    this.videocallAvatar = videocallAvatar;
    this.videocallBgAvatar = videocallBgAvatar;
    this.videocallCancelBtn = videocallCancelBtn;
    this.videocallCancelBtn2 = videocallCancelBtn2;
    this.videocallCancelDesc = videocallCancelDesc;
    this.videocallConnectionProgressBar = videocallConnectionProgressBar;
    this.videocallProhibited = videocallProhibited;
    this.videocallUserConnectStatus = videocallUserConnectStatus;
    this.videocallUserName = videocallUserName;
  }

  /**
   * Returns the exact view bind received, which is the inflated layout root when created through
   * inflate.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToRoot false, so the root takes layout parameters from parent without
   * being added, then adds it by hand when asked. attachToParent true therefore needs a non-null
   * parent.
   */
  @NonNull
  public static OutcomePromoCallBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_outcome_promo_call, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs right away, so a layout that has lost a required id fails on the first inflate.
    return bind(root);
  }

  /**
   * Looks children up in a fixed order and stops at the first absent one, so only that id is
   * reported even if several are absent. The root must be a CoordinatorLayout or the final cast
   * throws ClassCastException.
   */
  @NonNull
  public static OutcomePromoCallBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this labeled block to the error path below; reaching its
    // end means every lookup succeeded. The label and the later String can both be named missingId
    // because labels have their own namespace.
    missingId: {
      id = R.id.bottom_sheet_store_container;
      // findChildViewById searches only views beneath rootView, never rootView itself, and returns
      // null when nothing matches.
      FrameLayout bottomSheetStoreContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetStoreContainer == null) {
        break missingId;
      }

      id = R.id.buttons_guide;
      Guideline buttonsGuide = ViewBindings.findChildViewById(rootView, id);
      if (buttonsGuide == null) {
        break missingId;
      }

      id = R.id.camera_surface;
      PreviewView cameraSurface = ViewBindings.findChildViewById(rootView, id);
      if (cameraSurface == null) {
        break missingId;
      }

      // Typed as plain View, so a view of any class at this id satisfies the lookup.
      id = R.id.camera_surface_stub;
      View cameraSurfaceStub = ViewBindings.findChildViewById(rootView, id);
      if (cameraSurfaceStub == null) {
        break missingId;
      }

      id = R.id.close_btn;
      AppCompatImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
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

      id = R.id.coins_amount;
      BaseTextView coinsAmount = ViewBindings.findChildViewById(rootView, id);
      if (coinsAmount == null) {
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

      id = R.id.out_video_call_btn;
      Group outVideoCallBtn = ViewBindings.findChildViewById(rootView, id);
      if (outVideoCallBtn == null) {
        break missingId;
      }

      id = R.id.promo_call_container;
      ConstraintLayout promoCallContainer = ViewBindings.findChildViewById(rootView, id);
      if (promoCallContainer == null) {
        break missingId;
      }

      id = R.id.promo_call_video_container;
      ConstraintLayout promoCallVideoContainer = ViewBindings.findChildViewById(rootView, id);
      if (promoCallVideoContainer == null) {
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

      id = R.id.videocall_avatar;
      AppCompatImageView videocallAvatar = ViewBindings.findChildViewById(rootView, id);
      if (videocallAvatar == null) {
        break missingId;
      }

      id = R.id.videocall_bg_avatar;
      AppCompatImageView videocallBgAvatar = ViewBindings.findChildViewById(rootView, id);
      if (videocallBgAvatar == null) {
        break missingId;
      }

      id = R.id.videocall_cancel_btn;
      AppCompatImageButton videocallCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (videocallCancelBtn == null) {
        break missingId;
      }

      // The id's trailing "_2" becomes the suffix of the camel-case field name
      // videocallCancelBtn2.
      id = R.id.videocall_cancel_btn_2;
      BaseTextView videocallCancelBtn2 = ViewBindings.findChildViewById(rootView, id);
      if (videocallCancelBtn2 == null) {
        break missingId;
      }

      id = R.id.videocall_cancel_desc;
      BaseTextView videocallCancelDesc = ViewBindings.findChildViewById(rootView, id);
      if (videocallCancelDesc == null) {
        break missingId;
      }

      // The lookup's generic result is cast on assignment, so a view of another class at this id
      // throws ClassCastException here rather than reaching the missing-id path.
      id = R.id.videocall_connection_progress_bar;
      RoundedProgressBar videocallConnectionProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (videocallConnectionProgressBar == null) {
        break missingId;
      }

      id = R.id.videocall_prohibited;
      BaseTextView videocallProhibited = ViewBindings.findChildViewById(rootView, id);
      if (videocallProhibited == null) {
        break missingId;
      }

      id = R.id.videocall_user_connect_status;
      BaseTextView videocallUserConnectStatus = ViewBindings.findChildViewById(rootView, id);
      if (videocallUserConnectStatus == null) {
        break missingId;
      }

      // Last lookup; if it fails, id still holds this value for the error path to read.
      id = R.id.videocall_user_name;
      BaseTextView videocallUserName = ViewBindings.findChildViewById(rootView, id);
      if (videocallUserName == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view, so each constructor argument is non-null
      // as its annotation states.
      return new OutcomePromoCallBinding((CoordinatorLayout) rootView, bottomSheetStoreContainer,
          buttonsGuide, cameraSurface, cameraSurfaceStub, closeBtn, closeContainerBack,
          closeVideoCallContainer, closeVideoCallNoBtn, closeVideoCallYesBtn, coinsAmount,
          needCoinsContainer, needCoinsContainerInner, outVideoCallBtn, promoCallContainer,
          promoCallVideoContainer, userName, userNameContainer, videocallAvatar, videocallBgAvatar,
          videocallCancelBtn, videocallCancelBtn2, videocallCancelDesc,
          videocallConnectionProgressBar, videocallProhibited, videocallUserConnectStatus,
          videocallUserName);
    }
    // getResourceName gives the full "package:type/entry" form, ending in "id/close_btn" when
    // closeBtn is the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resolved name rather than the raw int id, so the failure shows which
    // layout child is absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
