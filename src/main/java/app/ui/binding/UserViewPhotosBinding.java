/*
 * Binds the photo viewing screen to typed references: the media pager and its card, chat and
 * video-call buttons with their animation and overlay, media management buttons, a button group, a
 * back overlay and a rules popup stub. inflate loads the layout, attaches it to the parent only on
 * request, and calls bind. bind looks up each required id in a fixed order and builds the
 * immutable holder only when all are found. The root doubles as container, and the first missing
 * id ends binding with a NullPointerException naming it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.video18.dating.R;
import com.dalsavel.view.BaseButton;
import com.dalsavel.view.LPViewPager;

/**
 * A view binding.
 */
public final class UserViewPhotosBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final AppCompatImageButton btnOpenChat;

  @NonNull
  public final BaseButton btnStartVideoCall;

  /**
   * Bound from the id btn_start_video_call_anim. Like startVideoCallOverlay, its field name drops
   * the btn_ prefix of its id.
   */
  @NonNull
  public final FrameLayout startVideoCallAnim;

  @NonNull
  public final LinearLayoutCompat startVideoCallOverlay;

  @NonNull
  public final BaseButton deleteMediaBtn;

  @NonNull
  public final FrameLayout manageMediaContainer;

  /**
   * A ConstraintLayout Group is itself a View with an id in the tree, so the same child lookup
   * finds it.
   */
  @NonNull
  public final Group otherUserButtonsGroup;

  @NonNull
  public final FrameLayout overlayContainerBack;

  @NonNull
  public final CardView profileMediaListContainer;

  @NonNull
  public final LPViewPager profileMediaListPager;

  /**
   * Filled with the root view by bind, so it is the same object as root.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final BaseButton setAsMainBtn;

  /**
   * A ViewStub, so bind must run while the stub is still in the tree. Inflating it replaces it,
   * after which a later bind would not find it.
   */
  @NonNull
  public final ViewStub stubVideoCallRulesPopup;

  /**
   * Several parameters share a type, including three BaseButton and three FrameLayout arguments. A
   * reordered call still compiles but binds views to the wrong fields.
   */
  private UserViewPhotosBinding(@NonNull RelativeLayout root,
      @NonNull AppCompatImageButton btnOpenChat, @NonNull BaseButton btnStartVideoCall,
      @NonNull FrameLayout startVideoCallAnim,
      @NonNull LinearLayoutCompat startVideoCallOverlay, @NonNull BaseButton deleteMediaBtn,
      @NonNull FrameLayout manageMediaContainer, @NonNull Group otherUserButtonsGroup,
      @NonNull FrameLayout overlayContainerBack, @NonNull CardView profileMediaListContainer,
      @NonNull LPViewPager profileMediaListPager, @NonNull RelativeLayout container,
      @NonNull BaseButton setAsMainBtn, @NonNull ViewStub stubVideoCallRulesPopup) {
    this.root = root;
    this.btnOpenChat = btnOpenChat;
    this.btnStartVideoCall = btnStartVideoCall;
    this.startVideoCallAnim = startVideoCallAnim;
    this.startVideoCallOverlay = startVideoCallOverlay;
    this.deleteMediaBtn = deleteMediaBtn;
    this.manageMediaContainer = manageMediaContainer;
    this.otherUserButtonsGroup = otherUserButtonsGroup;
    this.overlayContainerBack = overlayContainerBack;
    this.profileMediaListContainer = profileMediaListContainer;
    this.profileMediaListPager = profileMediaListPager;
    this.container = container;
    this.setAsMainBtn = setAsMainBtn;
    this.stubVideoCallRulesPopup = stubVideoCallRulesPopup;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static UserViewPhotosBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. The explicit addView runs before bind, so a
    // failing bind leaves the view attached when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_user_view_photos, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserViewPhotosBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its id before searching, so a null result breaks out of the labeled
    // block with id naming the absent view.
    missingId: {
      id = R.id.btn_open_chat;
      AppCompatImageButton btnOpenChat = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenChat == null) {
        break missingId;
      }

      id = R.id.btn_start_video_call;
      BaseButton btnStartVideoCall = ViewBindings.findChildViewById(rootView, id);
      if (btnStartVideoCall == null) {
        break missingId;
      }

      id = R.id.btn_start_video_call_anim;
      FrameLayout startVideoCallAnim = ViewBindings.findChildViewById(rootView, id);
      if (startVideoCallAnim == null) {
        break missingId;
      }

      id = R.id.btn_start_video_call_overlay;
      LinearLayoutCompat startVideoCallOverlay = ViewBindings.findChildViewById(rootView, id);
      if (startVideoCallOverlay == null) {
        break missingId;
      }

      id = R.id.delete_media_btn;
      BaseButton deleteMediaBtn = ViewBindings.findChildViewById(rootView, id);
      if (deleteMediaBtn == null) {
        break missingId;
      }

      id = R.id.manage_media_container;
      FrameLayout manageMediaContainer = ViewBindings.findChildViewById(rootView, id);
      if (manageMediaContainer == null) {
        break missingId;
      }

      id = R.id.other_user_buttons_group;
      Group otherUserButtonsGroup = ViewBindings.findChildViewById(rootView, id);
      if (otherUserButtonsGroup == null) {
        break missingId;
      }

      id = R.id.overlay_container_back;
      FrameLayout overlayContainerBack = ViewBindings.findChildViewById(rootView, id);
      if (overlayContainerBack == null) {
        break missingId;
      }

      id = R.id.profile_media_list_container;
      CardView profileMediaListContainer = ViewBindings.findChildViewById(rootView, id);
      if (profileMediaListContainer == null) {
        break missingId;
      }

      id = R.id.profile_media_list_pager;
      // The view at this id must be an LPViewPager or a subclass, since the inferred generic cast
      // throws ClassCastException for anything else.
      LPViewPager profileMediaListPager = ViewBindings.findChildViewById(rootView, id);
      if (profileMediaListPager == null) {
        break missingId;
      }

      // The root cast sits between lookups, so a root that is not a RelativeLayout fails here only
      // after the first ten ids were all found.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.set_as_main_btn;
      BaseButton setAsMainBtn = ViewBindings.findChildViewById(rootView, id);
      if (setAsMainBtn == null) {
        break missingId;
      }

      id = R.id.stub_video_call_rules_popup;
      ViewStub stubVideoCallRulesPopup = ViewBindings.findChildViewById(rootView, id);
      if (stubVideoCallRulesPopup == null) {
        break missingId;
      }

      return new UserViewPhotosBinding((RelativeLayout) rootView, btnOpenChat, btnStartVideoCall,
          startVideoCallAnim, startVideoCallOverlay, deleteMediaBtn, manageMediaContainer,
          otherUserButtonsGroup, overlayContainerBack, profileMediaListContainer,
          profileMediaListPager, container, setAsMainBtn, stubVideoCallRulesPopup);
    }
    // Only reached through a break. The full resource name from getResourceName, such as one
    // ending in id/set_as_main_btn, goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
