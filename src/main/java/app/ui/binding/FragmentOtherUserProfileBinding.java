/*
 * Binds the other-user profile layout. inflate builds R.layout.fragment_other_user_profile, adds
 * it to parent when asked, and passes the root to bind. bind looks up nine child views by id in a
 * fixed order, leaves its labelled block at the first null, and throws a NullPointerException
 * naming that id. Otherwise the private constructor stores the views along with the root, cast to
 * FrameLayout, which getRoot returns.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.video18.dating.R;
import com.dalsavel.view.BaseButton;

public final class FragmentOtherUserProfileBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView mediaList;

  /**
   * Typed AppCompatImageView here, whereas FragmentOpenSettingsBinding binds an id of the same
   * name as a BaseButton; each binding casts to the type used in its own layout.
   */
  @NonNull
  public final AppCompatImageView openSettingsBtn;

  @NonNull
  public final FrameLayout overlayContainerBack;

  @NonNull
  public final RelativeLayout profileActionBar;

  /**
   * Declared as a plain View, so callers get only View methods without a cast.
   */
  @NonNull
  public final View profileActionBarOverlay;

  /**
   * Holds the ViewStub itself, not the view it will inflate. Calling inflate() on the stub returns
   * that view and removes the stub from the hierarchy, so this reference then no longer points at
   * a displayed view.
   */
  @NonNull
  public final ViewStub stubVideoCallRulesPopup;

  @NonNull
  public final FrameLayout uploadMediaContainer;

  @NonNull
  public final BaseButton uploadNewPhotoBtn;

  @NonNull
  public final BaseButton uploadNewStoryBtn;

  /**
   * Private, so instances come only from bind after every lookup has succeeded. The two BaseButton
   * parameters, and the FrameLayout-typed rootView, overlayContainerBack and uploadMediaContainer,
   * must keep the order used in bind, because a swap would still compile.
   */
  private FragmentOtherUserProfileBinding(@NonNull FrameLayout rootView,
      @NonNull RecyclerView mediaList, @NonNull AppCompatImageView openSettingsBtn,
      @NonNull FrameLayout overlayContainerBack, @NonNull RelativeLayout profileActionBar,
      @NonNull View profileActionBarOverlay, @NonNull ViewStub stubVideoCallRulesPopup,
      @NonNull FrameLayout uploadMediaContainer, @NonNull BaseButton uploadNewPhotoBtn,
      @NonNull BaseButton uploadNewStoryBtn) {
    this.rootView = rootView;
    this.mediaList = mediaList;
    this.openSettingsBtn = openSettingsBtn;
    this.overlayContainerBack = overlayContainerBack;
    this.profileActionBar = profileActionBar;
    this.profileActionBarOverlay = profileActionBarOverlay;
    this.stubVideoCallRulesPopup = stubVideoCallRulesPopup;
    this.uploadMediaContainer = uploadMediaContainer;
    this.uploadNewPhotoBtn = uploadNewPhotoBtn;
    this.uploadNewStoryBtn = uploadNewStoryBtn;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOtherUserProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and attaching by hand keeps the layout's own root for bind. parent must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_other_user_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOtherUserProfileBinding bind(@NonNull View rootView) {
    // id holds the view looked up last, so the error names the one that is missing.
    int id;
    missingId: {
      id = R.id.media_list;
      RecyclerView mediaList = ViewBindings.findChildViewById(rootView, id);
      if (mediaList == null) {
        break missingId;
      }

      id = R.id.open_settings_btn;
      AppCompatImageView openSettingsBtn = ViewBindings.findChildViewById(rootView, id);
      if (openSettingsBtn == null) {
        break missingId;
      }

      id = R.id.overlay_container_back;
      FrameLayout overlayContainerBack = ViewBindings.findChildViewById(rootView, id);
      if (overlayContainerBack == null) {
        break missingId;
      }

      id = R.id.profile_action_bar;
      RelativeLayout profileActionBar = ViewBindings.findChildViewById(rootView, id);
      if (profileActionBar == null) {
        break missingId;
      }

      id = R.id.profile_action_bar_overlay;
      View profileActionBarOverlay = ViewBindings.findChildViewById(rootView, id);
      if (profileActionBarOverlay == null) {
        break missingId;
      }

      id = R.id.stub_video_call_rules_popup;
      // This lookup finds the stub only while it is still in the tree, that is, before it has been
      // inflated, unless the inflated view carries this same id.
      ViewStub stubVideoCallRulesPopup = ViewBindings.findChildViewById(rootView, id);
      if (stubVideoCallRulesPopup == null) {
        break missingId;
      }

      id = R.id.upload_media_container;
      FrameLayout uploadMediaContainer = ViewBindings.findChildViewById(rootView, id);
      if (uploadMediaContainer == null) {
        break missingId;
      }

      id = R.id.upload_new_photo_btn;
      BaseButton uploadNewPhotoBtn = ViewBindings.findChildViewById(rootView, id);
      if (uploadNewPhotoBtn == null) {
        break missingId;
      }

      id = R.id.upload_new_story_btn;
      BaseButton uploadNewStoryBtn = ViewBindings.findChildViewById(rootView, id);
      if (uploadNewStoryBtn == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout, separate from the
      // missing-view error.
      return new FragmentOtherUserProfileBinding((FrameLayout) rootView, mediaList, openSettingsBtn,
          overlayContainerBack, profileActionBar, profileActionBarOverlay, stubVideoCallRulesPopup,
          uploadMediaContainer, uploadNewPhotoBtn, uploadNewStoryBtn);
    }
    // Example: if media_list and open_settings_btn are present but overlay_container_back is not,
    // the third check breaks with id set to R.id.overlay_container_back, and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
