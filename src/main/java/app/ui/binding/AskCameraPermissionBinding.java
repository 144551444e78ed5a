/*
 * Exposes the views of the fragment_ask_camera_permission layout as typed, final fields so callers
 * do not have to look them up by id. There are two ways in: inflate builds the view tree from that
 * layout and passes its root to bind, or a caller passes an existing tree straight to bind. bind
 * looks up seven child views in a fixed order and builds the binding only when all seven are
 * found. If one is missing, it throws instead of returning a partial binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.video18.dating.R;
import com.dalsavel.view.BaseTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class AskCameraPermissionBinding implements ViewBinding {
  /**
   * The layout root itself, not one of its children. getRoot hands it to whoever attaches or
   * displays the tree.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BaseTextView askPermissionCamera;

  @NonNull
  public final SwitchCompat askPermissionCameraSwitch;

  @NonNull
  public final BaseTextView askPermissionDesc;

  @NonNull
  public final BaseTextView askPermissionMicrophone;

  @NonNull
  public final SwitchCompat askPermissionMicrophoneSwitch;

  @NonNull
  public final BaseTextView askPermissionTitle;

  @NonNull
  public final AppCompatImageView closeAskCamera;

  /**
   * Only bind calls this private constructor, and only after every lookup has returned a view.
   * That is why none of these final fields can hold null.
   */
  private AskCameraPermissionBinding(@NonNull ConstraintLayout rootView,
      @NonNull BaseTextView askPermissionCamera, @NonNull SwitchCompat askPermissionCameraSwitch,
      @NonNull BaseTextView askPermissionDesc, @NonNull BaseTextView askPermissionMicrophone,
      @NonNull SwitchCompat askPermissionMicrophoneSwitch, @NonNull BaseTextView askPermissionTitle,
      @NonNull AppCompatImageView closeAskCamera) {
    this.rootView = rootView;
    this.askPermissionCamera = askPermissionCamera;
    this.askPermissionCameraSwitch = askPermissionCameraSwitch;
    this.askPermissionDesc = askPermissionDesc;
    this.askPermissionMicrophone = askPermissionMicrophone;
    this.askPermissionMicrophoneSwitch = askPermissionMicrophoneSwitch;
    this.askPermissionTitle = askPermissionTitle;
    this.closeAskCamera = closeAskCamera;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AskCameraPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Passing false means inflate returns the layout root rather than parent, while parent still
    // supplies the layout params. The optional addView below then does the attaching.
    View root = inflater.inflate(R.layout.fragment_ask_camera_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the attach. A missing id therefore throws while the view is already inside
    // parent.
    return bind(root);
  }

  @NonNull
  public static AskCameraPermissionBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id for the error.
    int id;
    // Each break jumps past the return straight to the throw below. The return is reached only
    // when all seven lookups succeed.
    missingId: {
      id = R.id.ask_permission_camera;
      // findChildViewById is generic, so the assignment casts the found view. A view of another
      // class under this id throws ClassCastException rather than being treated as missing.
      BaseTextView askPermissionCamera = ViewBindings.findChildViewById(rootView, id);
      if (askPermissionCamera == null) {
        break missingId;
      }

      id = R.id.ask_permission_camera_switch;
      SwitchCompat askPermissionCameraSwitch = ViewBindings.findChildViewById(rootView, id);
      if (askPermissionCameraSwitch == null) {
        break missingId;
      }

      id = R.id.ask_permission_desc;
      BaseTextView askPermissionDesc = ViewBindings.findChildViewById(rootView, id);
      if (askPermissionDesc == null) {
        break missingId;
      }

      id = R.id.ask_permission_microphone;
      BaseTextView askPermissionMicrophone = ViewBindings.findChildViewById(rootView, id);
      if (askPermissionMicrophone == null) {
        break missingId;
      }

      id = R.id.ask_permission_microphone_switch;
      SwitchCompat askPermissionMicrophoneSwitch = ViewBindings.findChildViewById(rootView, id);
      if (askPermissionMicrophoneSwitch == null) {
        break missingId;
      }

      id = R.id.ask_permission_title;
      BaseTextView askPermissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (askPermissionTitle == null) {
        break missingId;
      }

      id = R.id.close_ask_camera;
      AppCompatImageView closeAskCamera = ViewBindings.findChildViewById(rootView, id);
      if (closeAskCamera == null) {
        break missingId;
      }

      // The layout root must be a ConstraintLayout. Another root type throws ClassCastException
      // here, and only after all the children were found.
      return new AskCameraPermissionBinding((ConstraintLayout) rootView, askPermissionCamera,
          askPermissionCameraSwitch, askPermissionDesc, askPermissionMicrophone,
          askPermissionMicrophoneSwitch, askPermissionTitle, closeAskCamera);
    }
    // getResourceName gives the full name, a package prefix followed by ":id/" and the entry. If
    // close_ask_camera is the one missing, the message ends in "id/close_ask_camera".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
