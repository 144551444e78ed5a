/*
 * Holds typed references to an action-bar layout: a RelativeLayout root and six required
 * descendants (three image views, two RelativeLayout containers and one text view). inflate
 * creates the tree and passes it to bind. bind checks each child in turn and either returns a
 * fully populated holder or throws naming the first absent view. All fields are final and assigned
 * once, so none of them is null after construction.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.video18.dating.R;
import com.dalsavel.view.BaseTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActionBarOtherUserBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  /**
   * Not looked up. bind stores the cast root view here, so this is the same reference that getRoot
   * returns.
   */
  @NonNull
  public final RelativeLayout barContainer;

  @NonNull
  public final RelativeLayout centerContainer;

  @NonNull
  public final RelativeLayout leftActionContainer;

  @NonNull
  public final AppCompatImageView leftActionIcon;

  @NonNull
  public final AppCompatImageView rightActionIcon;

  @NonNull
  public final AppCompatImageView userOnline;

  @NonNull
  public final BaseTextView userPhotoCount;

  private ActionBarOtherUserBinding(@NonNull RelativeLayout root,
      @NonNull RelativeLayout barContainer, @NonNull RelativeLayout centerContainer,
      @NonNull RelativeLayout leftActionContainer, @NonNull AppCompatImageView leftActionIcon,
      @NonNull AppCompatImageView rightActionIcon, @NonNull AppCompatImageView userOnline,
      @NonNull BaseTextView userPhotoCount) {
    this.root = root;
    this.barContainer = barContainer;
    this.centerContainer = centerContainer;
    this.leftActionContainer = leftActionContainer;
    this.leftActionIcon = leftActionIcon;
    this.rightActionIcon = rightActionIcon;
    this.userOnline = userOnline;
    this.userPhotoCount = userPhotoCount;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * Inflation uses parent only for layout parameters. The view is added to parent afterwards, and
   * only when attachToParent is true, which then requires a non-null parent.
   */
  @NonNull
  public static ActionBarOtherUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.action_bar_other_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionBarOtherUserBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      RelativeLayout barContainer = (RelativeLayout) rootView;

      id = R.id.center_container;
      // center_container is a RelativeLayout in this layout, unlike the FrameLayout of the same id
      // in ActionBarCommonBinding. A different widget type under this id raises ClassCastException
      // here rather than the missing-view error.
      RelativeLayout centerContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.center_container);
      if (centerContainer == null) {
        break missingId;
      }

      id = R.id.left_action_container;
      RelativeLayout leftActionContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.left_action_container);
      if (leftActionContainer == null) {
        break missingId;
      }

      id = R.id.left_action_icon;
      AppCompatImageView leftActionIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.left_action_icon);
      if (leftActionIcon == null) {
        break missingId;
      }

      id = R.id.right_action_icon;
      AppCompatImageView rightActionIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.right_action_icon);
      if (rightActionIcon == null) {
        break missingId;
      }

      id = R.id.user_online;
      AppCompatImageView userOnline = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.user_online);
      if (userOnline == null) {
        break missingId;
      }

      id = R.id.user_photo_count;
      BaseTextView userPhotoCount = (BaseTextView) ViewBindings.findChildViewById(rootView, R.id.user_photo_count);
      if (userPhotoCount == null) {
        break missingId;
      }

      // Reached only when all six child lookups returned views. root and barContainer are passed
      // the same reference.
      return new ActionBarOtherUserBinding((RelativeLayout) rootView, barContainer, centerContainer,
          leftActionContainer, leftActionIcon, rightActionIcon, userOnline, userPhotoCount);
    }
    // Lookups run in field order and stop at the first gap. For example, if user_online and
    // user_photo_count are both absent, the message ends in id/user_online.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
