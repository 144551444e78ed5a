/*
 * Holds typed references to the five child views of the profile_overlay layout. inflate inflates
 * the layout without attaching it, adds the root itself when asked, and hands it to bind. bind
 * looks up each ID in a fixed order and builds the binding only when every view is found;
 * otherwise it throws a NullPointerException naming the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.video18.dating.R;

/**
 * Binding of the profile_overlay layout, the action-bar view of the story camera: a background,
 * a close button, a title and a camera swap button.
 */
public final class ProfileOverlayBinding implements ViewBinding {
  /**
   * Returned through getRoot; bind casts the given root to FrameLayout, so a root of another type
   * fails with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final View overlayBackground;

  @NonNull
  public final FrameLayout overlayContainer;

  @NonNull
  public final ImageView swapCameraButton;

  @NonNull
  public final TextView titleText;

  /**
   * Private, so an instance exists only after bind has found every view.
   */
  private ProfileOverlayBinding(@NonNull FrameLayout rootView, @NonNull ImageView closeButton,
      @NonNull View overlayBackground, @NonNull FrameLayout overlayContainer,
      @NonNull ImageView swapCameraButton, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.overlayBackground = overlayBackground;
    this.overlayContainer = overlayContainer;
    this.swapCameraButton = swapCameraButton;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProfileOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build layout params for that parent; the
    // add is done below only when attachToParent is set.
    View root = inflater.inflate(R.layout.profile_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProfileOverlayBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the ID being
    // sought, so the single throw path below can name it.
    missingId: {
      id = R.id.profile_overlay_close;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.profile_overlay_background;
      View overlayBackground = ViewBindings.findChildViewById(rootView, id);
      if (overlayBackground == null) {
        break missingId;
      }

      id = R.id.profile_overlay_container;
      FrameLayout overlayContainer = ViewBindings.findChildViewById(rootView, id);
      if (overlayContainer == null) {
        break missingId;
      }

      id = R.id.profile_overlay_swap_camera;
      ImageView swapCameraButton = ViewBindings.findChildViewById(rootView, id);
      if (swapCameraButton == null) {
        break missingId;
      }

      id = R.id.profile_overlay_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ProfileOverlayBinding((FrameLayout) rootView, closeButton, overlayBackground,
          overlayContainer, swapCameraButton, titleText);
    }
    // getResourceName turns the numeric ID into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
