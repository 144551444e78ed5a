/*
 * Holds typed references to a preview layout with a RelativeLayout root. Its children are an image
 * action, a button, a FrameLayout container, an aspect-ratio frame, a control-panel FrameLayout
 * and a media PlayerView. Both inflate overloads build the tree from the same layout and pass it
 * to bind. bind resolves six required children in order and throws on the first that is absent.
 * The root is also exposed as previewRoot, so the seven public fields refer to seven distinct
 * views counting the root once.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.media3.ui.PlayerView;

import com.github.florent37.camerafragment.internal.ui.view.AspectFrameLayout;
import com.video18.dating.R;
import com.dalsavel.view.BaseButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CameraPreviewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final AppCompatImageView cancelMediaAction;

  @NonNull
  public final BaseButton confirmMediaResult;

  @NonNull
  public final FrameLayout photoPreviewContainer;

  /**
   * Holds the root view itself: bind casts rootView into this field rather than finding a child,
   * so it equals getRoot().
   */
  @NonNull
  public final RelativeLayout previewRoot;

  @NonNull
  public final AspectFrameLayout previewAspectFrameLayout;

  @NonNull
  public final FrameLayout previewControlPanel;

  @NonNull
  public final PlayerView videoPreview;

  private CameraPreviewBinding(@NonNull RelativeLayout root,
      @NonNull AppCompatImageView cancelMediaAction, @NonNull BaseButton confirmMediaResult,
      @NonNull FrameLayout photoPreviewContainer, @NonNull RelativeLayout previewRoot,
      @NonNull AspectFrameLayout previewAspectFrameLayout,
      @NonNull FrameLayout previewControlPanel, @NonNull PlayerView videoPreview) {
    this.root = root;
    this.cancelMediaAction = cancelMediaAction;
    this.confirmMediaResult = confirmMediaResult;
    this.photoPreviewContainer = photoPreviewContainer;
    this.previewRoot = previewRoot;
    this.previewAspectFrameLayout = previewAspectFrameLayout;
    this.previewControlPanel = previewControlPanel;
    this.videoPreview = videoPreview;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * Passes no parent, so inflation gets no parent layout parameters and nothing is attached. The
   * caller places getRoot() into a hierarchy itself.
   */
  @NonNull
  public static CameraPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_camera_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraPreviewBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be reported by name.
    int id;
    // Any null lookup breaks out of this block to the throw below. id is updated before each
    // lookup so that it names the view that was missing.
    missingId: {
      id = R.id.cancel_media_action;
      AppCompatImageView cancelMediaAction = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.cancel_media_action);
      if (cancelMediaAction == null) {
        break missingId;
      }

      id = R.id.confirm_media_result;
      BaseButton confirmMediaResult = (BaseButton) ViewBindings.findChildViewById(rootView, R.id.confirm_media_result);
      if (confirmMediaResult == null) {
        break missingId;
      }

      id = R.id.photo_preview_container;
      FrameLayout photoPreviewContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.photo_preview_container);
      if (photoPreviewContainer == null) {
        break missingId;
      }

      // This cast sits between lookups and needs no null check, but it throws ClassCastException
      // if the layout root is not a RelativeLayout. Because three lookups run first, a layout
      // missing cancel_media_action reports that id before a wrong root type could surface.
      RelativeLayout previewRoot = (RelativeLayout) rootView;

      id = R.id.previewAspectFrameLayout;
      AspectFrameLayout previewAspectFrameLayout = (AspectFrameLayout) ViewBindings.findChildViewById(rootView, R.id.previewAspectFrameLayout);
      if (previewAspectFrameLayout == null) {
        break missingId;
      }

      id = R.id.preview_control_panel;
      FrameLayout previewControlPanel = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.preview_control_panel);
      if (previewControlPanel == null) {
        break missingId;
      }

      id = R.id.video_preview;
      PlayerView videoPreview = (PlayerView) ViewBindings.findChildViewById(rootView, R.id.video_preview);
      if (videoPreview == null) {
        break missingId;
      }

      return new CameraPreviewBinding((RelativeLayout) rootView, cancelMediaAction,
          confirmMediaResult, photoPreviewContainer, previewRoot, previewAspectFrameLayout,
          previewControlPanel, videoPreview);
    }
    // Only the first absent view in lookup order is named. A missing video_preview, with
    // everything before it present, gives a message ending in id/video_preview.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
