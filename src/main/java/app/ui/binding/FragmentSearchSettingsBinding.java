/*
 * Binds the fragment_search_settings layout, whose root is a RelativeLayout. inflate inflates it
 * and passes the root to bind, which resolves five child ids in order and builds the binding only
 * when all five exist. A missing view ends bind with a NullPointerException naming the first
 * absent id; a root of another type ends it with ClassCastException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.video18.dating.R;
import com.dalsavel.view.BaseButton;
import com.dalsavel.view.BaseTextView;

public final class FragmentSearchSettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final RelativeLayout agePickersLayout;

  @NonNull
  public final BaseButton saveBtn;

  @NonNull
  public final ScrollView searchSettingContainer;

  @NonNull
  public final BaseTextView txtAgeValue;

  /**
   * Bound to agee_pickers_layout, a different id from age_pickers_layout above. Both are required,
   * and each field gets only the view with its own id.
   */
  @NonNull
  public final RelativeLayout ageePickersLayout;

  private FragmentSearchSettingsBinding(@NonNull RelativeLayout root,
      @NonNull RelativeLayout agePickersLayout, @NonNull BaseButton saveBtn,
      @NonNull ScrollView searchSettingContainer, @NonNull BaseTextView txtAgeValue,
      @NonNull RelativeLayout ageePickersLayout) {
    this.root = root;
    this.agePickersLayout = agePickersLayout;
    this.saveBtn = saveBtn;
    this.searchSettingContainer = searchSettingContainer;
    this.txtAgeValue = txtAgeValue;
    this.ageePickersLayout = ageePickersLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static FragmentSearchSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated root, not parent, is returned because attachToParent is false in this call.
    // When attaching is requested it is done by addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_search_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSearchSettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.age_pickers_layout;
      RelativeLayout agePickersLayout = ViewBindings.findChildViewById(rootView, id);
      if (agePickersLayout == null) {
        break missingId;
      }

      id = R.id.save_btn;
      BaseButton saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      id = R.id.search_setting_container;
      ScrollView searchSettingContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchSettingContainer == null) {
        break missingId;
      }

      id = R.id.txt_age_value;
      BaseTextView txtAgeValue = ViewBindings.findChildViewById(rootView, id);
      if (txtAgeValue == null) {
        break missingId;
      }

      // Scan order decides the message: if both picker layouts are absent, age_pickers_layout is
      // reported, since it is checked first.
      id = R.id.agee_pickers_layout;
      RelativeLayout ageePickersLayout = ViewBindings.findChildViewById(rootView, id);
      if (ageePickersLayout == null) {
        break missingId;
      }

      // Reached only when every lookup returned a view. The arguments follow the constructor's
      // order, and agePickersLayout and ageePickersLayout share a type, so swapping them would
      // compile yet bind each field to the other view.
      return new FragmentSearchSettingsBinding((RelativeLayout) rootView, agePickersLayout, saveBtn,
          searchSettingContainer, txtAgeValue,
          ageePickersLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
