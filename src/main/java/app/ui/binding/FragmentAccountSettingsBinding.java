/*
 * Binds the fragment_account_settings layout to typed fields: a delete button, a scroll container,
 * two edit texts and a TextInputLayout. inflate builds the tree and delegates to bind, which can
 * also be called directly on an existing tree. settingsLayout is not searched for: bind casts the
 * root view itself. So settingsLayout and getRoot() return the same object, and only the five
 * child ids can be missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;
import com.video18.dating.R;
import com.dalsavel.view.BaseButton;
import com.dalsavel.view.BaseEditText;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentAccountSettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BaseButton deleteAccountBtn;

  /**
   * The same instance as rootView, taken from the cast root rather than a lookup, so it can never
   * be the missing view.
   */
  @NonNull
  public final RelativeLayout settingsLayout;

  @NonNull
  public final ScrollView settingContainer;

  @NonNull
  public final BaseEditText showLogin;

  @NonNull
  public final BaseEditText showPassword;

  @NonNull
  public final TextInputLayout userPasswordTextLayout;

  /**
   * Parameter order differs from the field order, with settingsLayout second and deleteAccountBtn
   * third. The call in bind follows this parameter list.
   */
  private FragmentAccountSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout settingsLayout, @NonNull BaseButton deleteAccountBtn,
      @NonNull ScrollView settingContainer, @NonNull BaseEditText showLogin,
      @NonNull BaseEditText showPassword, @NonNull TextInputLayout userPasswordTextLayout) {
    this.rootView = rootView;
    this.deleteAccountBtn = deleteAccountBtn;
    this.settingsLayout = settingsLayout;
    this.settingContainer = settingContainer;
    this.showLogin = showLogin;
    this.showPassword = showPassword;
    this.userPasswordTextLayout = userPasswordTextLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the inflated root itself. The manual addView
    // attaches it only when asked.
    View root = inflater.inflate(R.layout.fragment_account_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountSettingsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id for the error.
    RelativeLayout settingsLayout = (RelativeLayout) rootView;

    int id;
    // The return is reached only when all five lookups succeed. Any break goes straight to the
    // throw.
    missingId: {
      id = R.id.delete_account_btn;
      BaseButton deleteAccountBtn = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountBtn == null) {
        break missingId;
      }

      id = R.id.setting_container;
      ScrollView settingContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingContainer == null) {
        break missingId;
      }

      id = R.id.show_login;
      BaseEditText showLogin = ViewBindings.findChildViewById(rootView, id);
      if (showLogin == null) {
        break missingId;
      }

      id = R.id.show_password;
      BaseEditText showPassword = ViewBindings.findChildViewById(rootView, id);
      if (showPassword == null) {
        break missingId;
      }

      id = R.id.user_password_text_layout;
      // The generic lookup casts on assignment. A view of another class under
      // user_password_text_layout throws ClassCastException rather than the missing-view error.
      TextInputLayout userPasswordTextLayout = ViewBindings.findChildViewById(rootView, id);
      if (userPasswordTextLayout == null) {
        break missingId;
      }

      // rootView is cast again here and passed alongside settingsLayout. Both arguments refer to
      // the same RelativeLayout.
      return new FragmentAccountSettingsBinding((RelativeLayout) rootView, settingsLayout, deleteAccountBtn,
          settingContainer, showLogin, showPassword, userPasswordTextLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message uses the resource name of the id that failed, for example one ending in
    // "id/show_password".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
