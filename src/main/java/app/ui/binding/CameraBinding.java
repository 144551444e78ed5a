/*
 * Binds the camera screen layout to typed view references. inflate loads the layout, attaches it
 * only on request, and passes the root to bind. bind looks up each required descendant by id and
 * only then builds the immutable holder, so every field of a constructed binding is non-null. The
 * first missing id ends binding with an exception that names it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.florent37.camerafragment.internal.ui.view.AspectFrameLayout;
import com.github.florent37.camerafragment.widgets.RecordButton;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.video18.dating.R;

/**
 * A view binding.
 */
public final class CameraBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot, as the ViewBinding contract requires.
   */
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final CircularProgressBar circularProgressBar;

  @NonNull
  public final AppCompatImageButton openGalleryBtn;

  @NonNull
  public final AspectFrameLayout previewContainer;

  @NonNull
  public final RecordButton recordButton;

  @NonNull
  public final RelativeLayout recordPanel;

  private CameraBinding(@NonNull RelativeLayout root,
      @NonNull CircularProgressBar circularProgressBar,
      @NonNull AppCompatImageButton openGalleryBtn,
      @NonNull AspectFrameLayout previewContainer, @NonNull RecordButton recordButton,
      @NonNull RelativeLayout recordPanel) {
    this.root = root;
    this.circularProgressBar = circularProgressBar;
    this.openGalleryBtn = openGalleryBtn;
    this.previewContainer = previewContainer;
    this.recordButton = recordButton;
    this.recordPanel = recordPanel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static CameraBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from the parent
    // without adding the view, so attaching is left to the explicit addView below.
    View root = inflater.inflate(R.layout.fragment_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before its lookup, so when a lookup returns null and breaks out of
    // this labeled block, id still holds the absent view's id for the message below.
    missingId: {
      id = R.id.circularProgressBar;
      CircularProgressBar circularProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (circularProgressBar == null) {
        break missingId;
      }

      id = R.id.open_gallery_btn;
      AppCompatImageButton openGalleryBtn = ViewBindings.findChildViewById(rootView, id);
      if (openGalleryBtn == null) {
        break missingId;
      }

      id = R.id.previewContainer;
      AspectFrameLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.record_button;
      RecordButton recordButton = ViewBindings.findChildViewById(rootView, id);
      if (recordButton == null) {
        break missingId;
      }

      id = R.id.record_panel;
      RelativeLayout recordPanel = ViewBindings.findChildViewById(rootView, id);
      if (recordPanel == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the layout's top view is not a RelativeLayout,
      // even though every child was found.
      return new CameraBinding((RelativeLayout) rootView, circularProgressBar, openGalleryBtn,
          previewContainer, recordButton, recordPanel);
    }
    // getResourceName gives the full name with package, type and entry, so a missing record button
    // yields a message ending in id/record_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
