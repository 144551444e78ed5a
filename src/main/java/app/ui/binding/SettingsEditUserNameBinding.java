/*
 * Binds the fragment_settings_edit_user_name layout to typed fields for a nickname edit text, its
 * TextInputLayout, a save button and a ScrollView. editLayout is not looked up: it is the root
 * cast to RelativeLayout, so it and getRoot() return the same object. inflate builds the tree and
 * delegates to bind. bind throws at the first of its four ids it cannot find.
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

public final class SettingsEditUserNameBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final BaseEditText nickName;

  @NonNull
  public final TextInputLayout nickNameContainer;

  @NonNull
  public final BaseButton saveUserBtn;

  @NonNull
  public final ScrollView settingContainer;

  /**
   * Same instance as rootView, taken from the root rather than found by id, so it can never be the
   * missing view.
   */
  @NonNull
  public final RelativeLayout editLayout;

  private SettingsEditUserNameBinding(@NonNull RelativeLayout rootView,
      @NonNull BaseEditText nickName, @NonNull TextInputLayout nickNameContainer,
      @NonNull BaseButton saveUserBtn, @NonNull ScrollView settingContainer,
      @NonNull RelativeLayout editLayout) {
    this.rootView = rootView;
    this.nickName = nickName;
    this.nickNameContainer = nickNameContainer;
    this.saveUserBtn = saveUserBtn;
    this.settingContainer = settingContainer;
    this.editLayout = editLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsEditUserNameBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the inflated root rather than parent. The optional addView
    // attaches it afterwards.
    View root = inflater.inflate(R.layout.fragment_settings_edit_user_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsEditUserNameBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id for the error.
    int id;
    // Each break jumps to the throw. The return runs only after all four lookups succeed.
    missingId: {
      id = R.id.nick_name;
      // The generic lookup casts on assignment. A view of another class under nick_name throws
      // ClassCastException, not the missing-view error.
      BaseEditText nickName = ViewBindings.findChildViewById(rootView, id);
      if (nickName == null) {
        break missingId;
      }

      id = R.id.nick_name_container;
      TextInputLayout nickNameContainer = ViewBindings.findChildViewById(rootView, id);
      if (nickNameContainer == null) {
        break missingId;
      }

      id = R.id.save_user_btn;
      BaseButton saveUserBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveUserBtn == null) {
        break missingId;
      }

      id = R.id.setting_container;
      ScrollView settingContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingContainer == null) {
        break missingId;
      }

      // The cast comes after all four lookups, so a missing id is reported before a wrong root
      // type would fail here.
      RelativeLayout editLayout = (RelativeLayout) rootView;

      // rootView is cast once more for the root argument, the same object already held in
      // editLayout.
      return new SettingsEditUserNameBinding((RelativeLayout) rootView, nickName, nickNameContainer,
          saveUserBtn, settingContainer, editLayout);
    }
    // Example: if setting_container is the id not found, id still holds it here, and the message
    // ends with that entry's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
