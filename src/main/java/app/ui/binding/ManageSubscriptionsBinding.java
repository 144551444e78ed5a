/*
 * Binds the manage-subscriptions settings layout. bind needs two children found by id, while the
 * third field is the root view itself, cast to RelativeLayout. inflate creates the tree detached,
 * adds it to the parent when asked, and then defers to bind. If either lookup fails, bind throws a
 * NullPointerException naming that id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.video18.dating.R;
import com.dalsavel.view.BaseTextView;

/**
 * A view binding class for the layout resource {@code fragment_settings_manage_subscriptions.xml}.
 */
public final class ManageSubscriptionsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final BaseTextView manageSubsDesc;

  /**
   * Not found by id: bind assigns the root view here, so this field and getRoot() return the same
   * object.
   */
  @NonNull
  public final RelativeLayout topSettingsBar;

  @NonNull
  public final RelativeLayout container;

  private ManageSubscriptionsBinding(@NonNull RelativeLayout rootView,
      @NonNull BaseTextView manageSubsDesc, @NonNull RelativeLayout topSettingsBar,
      @NonNull RelativeLayout container) {
    this.root = rootView;
    this.manageSubsDesc = manageSubsDesc;
    this.topSettingsBar = topSettingsBar;
    this.container = container;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static ManageSubscriptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_settings_manage_subscriptions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManageSubscriptionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.manage_subs_desc;
      BaseTextView manageSubsDesc = ViewBindings.findChildViewById(rootView, id);
      if (manageSubsDesc == null) {
        break missingId;
      }

      // Uses the root directly because findChildViewById searches only below rootView. It throws
      // ClassCastException if the root is not a RelativeLayout.
      RelativeLayout topSettingsBar = (RelativeLayout) rootView;

      // Looked up second, so when both children are absent the error names manage_subs_desc
      // instead.
      id = R.id.container;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      return new ManageSubscriptionsBinding((RelativeLayout) rootView, manageSubsDesc,
          topSettingsBar,
          container);
    }
    // The id left from the failed step is turned into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
