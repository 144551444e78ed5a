/*
 * Holds the invite screen's root ConstraintLayout and fourteen child views found by id, so callers
 * reach each widget through a final field. inflate creates the tree from the fragment_invite
 * layout and passes it to bind, and bind also works on a tree inflated elsewhere. bind checks
 * every required id in a fixed sequence and either returns a complete instance or throws, so the
 * fields are never null after construction.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.video18.dating.R;
import com.dalsavel.view.BaseButton;
import com.dalsavel.view.BaseTextView;

public final class InviteBinding implements ViewBinding {
  /**
   * Unlike the other fields, this is not looked up by id. It is the view passed to bind, cast to
   * ConstraintLayout and returned by getRoot().
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView closePopup;

  @NonNull
  public final AppCompatImageView inviteBackAvatar;

  @NonNull
  public final LinearLayoutCompat inviteContainer;

  @NonNull
  public final BaseTextView inviteDesc;

  @NonNull
  public final BaseTextView inviteUserName;

  @NonNull
  public final BaseButton sendIgnoreBtn;

  @NonNull
  public final BaseButton sendInviteBtn;

  @NonNull
  public final AppCompatImageView btnBack;

  @NonNull
  public final AppCompatImageView ivAvatar;

  @NonNull
  public final BaseTextView tvName;

  @NonNull
  public final BaseTextView tvInviteText;

  @NonNull
  public final BaseButton btnAction;

  @NonNull
  public final BaseButton btnDecline;

  @NonNull
  public final LinearLayoutCompat bottomPanel;

  /**
   * Only bind calls this, passing the views in parameter order. Several neighbouring parameters
   * share a type, for example the four BaseButton ones, so swapping two arguments would still
   * compile but wire the wrong widget to a field.
   */
  private InviteBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView closePopup,
      @NonNull AppCompatImageView inviteBackAvatar,
      @NonNull LinearLayoutCompat inviteContainer, @NonNull BaseTextView inviteDesc,
      @NonNull BaseTextView inviteUserName, @NonNull BaseButton sendIgnoreBtn,
      @NonNull BaseButton sendInviteBtn,
      @NonNull AppCompatImageView btnBack, @NonNull AppCompatImageView ivAvatar,
      @NonNull BaseTextView tvName, @NonNull BaseTextView tvInviteText,
      @NonNull BaseButton btnAction, @NonNull BaseButton btnDecline,
      @NonNull LinearLayoutCompat bottomPanel) {
    this.rootView = rootView;
    this.closePopup = closePopup;
    this.inviteBackAvatar = inviteBackAvatar;
    this.inviteContainer = inviteContainer;
    this.inviteDesc = inviteDesc;
    this.inviteUserName = inviteUserName;
    this.sendIgnoreBtn = sendIgnoreBtn;
    this.sendInviteBtn = sendInviteBtn;
    this.btnBack = btnBack;
    this.ivAvatar = ivAvatar;
    this.tvName = tvName;
    this.tvInviteText = tvInviteText;
    this.btnAction = btnAction;
    this.btnDecline = btnDecline;
    this.bottomPanel = bottomPanel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InviteBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes the id before searching, so breaking out of this block leaves id set to the
    // first missing view, and ids later in the sequence are not checked. For example, if
    // invite_desc is absent, the four earlier lookups succeed and the message names invite_desc.
    missingId: {
      id = R.id.close_popup;
      AppCompatImageView closePopup = ViewBindings.findChildViewById(rootView, id);
      if (closePopup == null) {
        break missingId;
      }

      id = R.id.invite_back_avatar;
      AppCompatImageView inviteBackAvatar = ViewBindings.findChildViewById(rootView, id);
      if (inviteBackAvatar == null) {
        break missingId;
      }

      id = R.id.invite_container;
      LinearLayoutCompat inviteContainer = ViewBindings.findChildViewById(rootView, id);
      if (inviteContainer == null) {
        break missingId;
      }

      id = R.id.invite_desc;
      BaseTextView inviteDesc = ViewBindings.findChildViewById(rootView, id);
      if (inviteDesc == null) {
        break missingId;
      }

      id = R.id.invite_user_name;
      BaseTextView inviteUserName = ViewBindings.findChildViewById(rootView, id);
      if (inviteUserName == null) {
        break missingId;
      }

      id = R.id.send_ignore_btn;
      BaseButton sendIgnoreBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendIgnoreBtn == null) {
        break missingId;
      }

      id = R.id.send_invite_btn;
      BaseButton sendInviteBtn = ViewBindings.findChildViewById(rootView, id);
      if (sendInviteBtn == null) {
        break missingId;
      }

      id = R.id.btn_back;
      AppCompatImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.iv_avatar;
      AppCompatImageView ivAvatar = ViewBindings.findChildViewById(rootView, id);
      if (ivAvatar == null) {
        break missingId;
      }

      id = R.id.tv_name;
      BaseTextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_invite_text;
      BaseTextView tvInviteText = ViewBindings.findChildViewById(rootView, id);
      if (tvInviteText == null) {
        break missingId;
      }

      id = R.id.btn_action;
      BaseButton btnAction = ViewBindings.findChildViewById(rootView, id);
      if (btnAction == null) {
        break missingId;
      }

      id = R.id.btn_decline;
      BaseButton btnDecline = ViewBindings.findChildViewById(rootView, id);
      if (btnDecline == null) {
        break missingId;
      }

      id = R.id.bottom_panel;
      LinearLayoutCompat bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      // The root is cast only here, after all fourteen lookups succeed. A root that is not a
      // ConstraintLayout but contains every id therefore fails with ClassCastException rather than
      // the missing-view error.
      return new InviteBinding((ConstraintLayout) rootView, closePopup, inviteBackAvatar,
          inviteContainer, inviteDesc, inviteUserName, sendIgnoreBtn, sendInviteBtn,
          btnBack, ivAvatar, tvName, tvInviteText, btnAction, btnDecline, bottomPanel);
    }
    // getResourceName converts the stored integer id into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static InviteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated with parent for layout params but not attached. Attaching is done by
    // addView instead, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_invite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Validation runs after any attach, so a missing id throws with the root already added to
    // parent.
    return bind(root);
  }
}
