/*
 * Holds typed references to an inflated action-bar layout: its RelativeLayout root and six
 * required descendants. inflate builds the view tree from the layout resource, optionally adds it
 * to a parent, and hands the tree to bind. bind looks each child up by id in a fixed order, casts
 * it to its widget type, and stops at the first one that is absent, throwing with that view's
 * resource name. A returned holder therefore has every field set to a non-null view, and the
 * fields never change after construction.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.video18.dating.R;
import com.dalsavel.view.BaseTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ActionBarCommonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  /**
   * Same object as root, because bind assigns the cast root view here instead of searching for a
   * child.
   */
  @NonNull
  public final RelativeLayout barContainer;

  @NonNull
  public final FrameLayout centerContainer;

  @NonNull
  public final LinearLayout centerContainerContent;

  @NonNull
  public final BaseTextView centerTitle;

  @NonNull
  public final RelativeLayout leftActionContainer;

  @NonNull
  public final AppCompatImageView leftActionIcon;

  @NonNull
  public final AppCompatImageView rightActionIcon;

  private ActionBarCommonBinding(@NonNull RelativeLayout root,
      @NonNull RelativeLayout barContainer, @NonNull FrameLayout centerContainer,
      @NonNull LinearLayout centerContainerContent, @NonNull BaseTextView centerTitle,
      @NonNull RelativeLayout leftActionContainer, @NonNull AppCompatImageView leftActionIcon,
      @NonNull AppCompatImageView rightActionIcon) {
    this.root = root;
    this.barContainer = barContainer;
    this.centerContainer = centerContainer;
    this.centerContainerContent = centerContainerContent;
    this.centerTitle = centerTitle;
    this.leftActionContainer = leftActionContainer;
    this.leftActionIcon = leftActionIcon;
    this.rightActionIcon = rightActionIcon;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * parent only supplies layout parameters during inflation, since attachToRoot is false. The view
   * is added to parent afterwards, and only when attachToParent is true; in that case parent must
   * be non-null because addView is called on it.
   */
  @NonNull
  public static ActionBarCommonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.action_bar_common, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionBarCommonBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be reported by name.
    int id;
    // Each failed lookup breaks out of this labelled block. That skips the constructor call and
    // falls through to the throw, with id still holding the view that was not found.
    missingId: {
      RelativeLayout barContainer = (RelativeLayout) rootView;

      id = R.id.center_container;
      FrameLayout centerContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.center_container);
      if (centerContainer == null) {
        break missingId;
      }

      id = R.id.center_container_content;
      LinearLayout centerContainerContent = (LinearLayout) ViewBindings.findChildViewById(rootView, R.id.center_container_content);
      if (centerContainerContent == null) {
        break missingId;
      }

      id = R.id.center_title;
      BaseTextView centerTitle = (BaseTextView) ViewBindings.findChildViewById(rootView, R.id.center_title);
      if (centerTitle == null) {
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

      return new ActionBarCommonBinding((RelativeLayout) rootView, barContainer, centerContainer,
          centerContainerContent, centerTitle, leftActionContainer, leftActionIcon, rightActionIcon);
    }
    // getResourceName yields the package:type/entry name, so a missing center_title gives a
    // message ending in id/center_title. Lookups stop at the first gap: if left_action_icon and
    // right_action_icon are both absent, only left_action_icon is named.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
