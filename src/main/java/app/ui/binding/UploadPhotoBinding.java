/*
 * Binds the photo-upload layout's views to typed public fields, so the upload screen can use them
 * directly. inflate creates the tree from the layout resource and calls bind on its root, and bind
 * also works alone on an existing tree. bind looks up each required id in field order and
 * constructs the object only when all are present. The first missing id raises a
 * NullPointerException that carries its resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.video18.dating.R;
import com.dalsavel.view.BaseButton;
import com.dalsavel.view.BaseTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class UploadPhotoBinding implements ViewBinding {
  /**
   * Reached through getRoot. Because bind casts the root to ConstraintLayout after finding every
   * child, a root of a different type throws ClassCastException only at that last step.
   */
  private final ConstraintLayout rootView;

  public final FrameLayout btnContainer;

  public final AppCompatImageButton closePhotoBtn;

  public final AppCompatImageView closeUploadPhoto;

  public final BaseButton goAppBtn;

  public final BaseButton makeSelfie;

  public final BaseTextView masterTitle;

  public final FrameLayout overlayContainerBack;

  /**
   * A plain platform ProgressBar, unlike the custom widgets used for the buttons and title. The
   * cast in bind requires the layout to use a ProgressBar or a subclass of it for this id.
   */
  public final ProgressBar photoLoaderProgress;

  public final RelativeLayout uploadAvatarButtonContainer;

  public final AppCompatImageView uploadButton;

  public final BaseButton uploadFromGallery;

  public final FrameLayout uploadMediaContainer;

  public final AppCompatImageView userAvatarIcon;

  /**
   * Takes the views with no null checks. Only bind calls it, and only once every lookup has
   * returned a view, so all fields are non-null.
   */
  private UploadPhotoBinding(ConstraintLayout rootView,
      FrameLayout btnContainer, AppCompatImageButton closePhotoBtn,
      AppCompatImageView closeUploadPhoto, BaseButton goAppBtn,
      BaseButton makeSelfie, BaseTextView masterTitle,
      FrameLayout overlayContainerBack, ProgressBar photoLoaderProgress,
      RelativeLayout uploadAvatarButtonContainer, AppCompatImageView uploadButton,
      BaseButton uploadFromGallery, FrameLayout uploadMediaContainer,
      AppCompatImageView userAvatarIcon) {
    this.rootView = rootView;
    this.btnContainer = btnContainer;
    this.closePhotoBtn = closePhotoBtn;
    this.closeUploadPhoto = closeUploadPhoto;
    this.goAppBtn = goAppBtn;
    this.makeSelfie = makeSelfie;
    this.masterTitle = masterTitle;
    this.overlayContainerBack = overlayContainerBack;
    this.photoLoaderProgress = photoLoaderProgress;
    this.uploadAvatarButtonContainer = uploadAvatarButtonContainer;
    this.uploadButton = uploadButton;
    this.uploadFromGallery = uploadFromGallery;
    this.uploadMediaContainer = uploadMediaContainer;
    this.userAvatarIcon = userAvatarIcon;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflating with attachToRoot false returns the layout root itself while the parent still shapes
   * its layout parameters. Attaching manually when attachToParent is true means bind is never
   * handed the parent instead of the root. A null parent with attachToParent true throws at
   * addView.
   */
  public static UploadPhotoBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_upload_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups run in the same order as the fields, so a failure always reports the earliest
   * missing id and skips checking the rest.
   */
  public static UploadPhotoBinding bind(View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // Every break exits to the single throw below with id still set. For example, if
    // btn_container, close_photo_btn and close_upload_photo resolve but go_app_btn does not, the
    // exception names go_app_btn.
    missingId: {
      id = R.id.btn_container;
      // findChildViewById searches the root's descendants. The cast throws ClassCastException when
      // the view under this id has another class, so layout types and field types must stay in
      // step.
      FrameLayout btnContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (btnContainer == null) {
        break missingId;
      }

      id = R.id.close_photo_btn;
      AppCompatImageButton closePhotoBtn = (AppCompatImageButton) ViewBindings.findChildViewById(rootView, id);
      if (closePhotoBtn == null) {
        break missingId;
      }

      id = R.id.close_upload_photo;
      AppCompatImageView closeUploadPhoto = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeUploadPhoto == null) {
        break missingId;
      }

      id = R.id.go_app_btn;
      BaseButton goAppBtn = (BaseButton) ViewBindings.findChildViewById(rootView, id);
      if (goAppBtn == null) {
        break missingId;
      }

      id = R.id.make_selfie;
      BaseButton makeSelfie = (BaseButton) ViewBindings.findChildViewById(rootView, id);
      if (makeSelfie == null) {
        break missingId;
      }

      id = R.id.master_title;
      BaseTextView masterTitle = (BaseTextView) ViewBindings.findChildViewById(rootView, id);
      if (masterTitle == null) {
        break missingId;
      }

      id = R.id.overlay_container_back;
      FrameLayout overlayContainerBack = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (overlayContainerBack == null) {
        break missingId;
      }

      id = R.id.photo_loader_progress;
      ProgressBar photoLoaderProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (photoLoaderProgress == null) {
        break missingId;
      }

      id = R.id.upload_avatar_button_container;
      RelativeLayout uploadAvatarButtonContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (uploadAvatarButtonContainer == null) {
        break missingId;
      }

      id = R.id.upload_button;
      AppCompatImageView uploadButton = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (uploadButton == null) {
        break missingId;
      }

      id = R.id.upload_from_gallery;
      BaseButton uploadFromGallery = (BaseButton) ViewBindings.findChildViewById(rootView, id);
      if (uploadFromGallery == null) {
        break missingId;
      }

      id = R.id.upload_media_container;
      FrameLayout uploadMediaContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (uploadMediaContainer == null) {
        break missingId;
      }

      id = R.id.user_avatar_icon;
      AppCompatImageView userAvatarIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (userAvatarIcon == null) {
        break missingId;
      }

      // Runs only when all lookups have succeeded. Casting the root here, after the children, puts
      // a missing child ahead of a wrong root type.
      return new UploadPhotoBinding((ConstraintLayout) rootView, btnContainer, closePhotoBtn,
          closeUploadPhoto, goAppBtn, makeSelfie, masterTitle, overlayContainerBack,
          photoLoaderProgress, uploadAvatarButtonContainer, uploadButton, uploadFromGallery,
          uploadMediaContainer, userAvatarIcon);
    }
    // Reachable only through a break. getResourceName turns the stored id into a package:type/name
    // string for the exception text.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
