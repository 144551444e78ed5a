/*
 * Binds the fragment_settings_edit_user_birthday layout to typed fields: two buttons, two
 * ScrollViews, two edit texts, two FrameLayouts, a TextInputLayout, and the root again as
 * editLayout. inflate builds the tree and hands it to bind, which can also be called directly.
 * bind looks up nine child ids and takes editLayout from the root itself, so editLayout and
 * getRoot() return the same object. The first missing id aborts with an exception naming it, so
 * every binding returned holds all ten views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;

import com.google.android.material.textfield.TextInputLayout;
import com.video18.dating.R;
import com.dalsavel.view.BaseButton;
import com.dalsavel.view.BaseEditText;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SettingsEditUserBirthdayBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same instance as rootView, set from the cast root rather than found by id.
   */
  @NonNull
  public final RelativeLayout editLayout;

  @NonNull
  public final BaseButton saveUserBtn;

  @NonNull
  public final ScrollView settingContainer;

  @NonNull
  public final BaseEditText userBirthday;

  @NonNull
  public final TextInputLayout userBirthdayContainer;

  /**
   * A FrameLayout found under user_birthday_overlay, separate from userBirthdayContainer. Both are
   * required.
   */
  @NonNull
  public final FrameLayout userBirthdayOverlay;

  /**
   * A second edit text under its own id, besides userBirthday. Both must be present for bind to
   * succeed.
   */
  @NonNull
  public final BaseEditText birthdayValue;

  @NonNull
  public final BaseButton saveBtn;

  @NonNull
  public final FrameLayout birthdayInput;

  @NonNull
  public final ScrollView contentContainer;

  /**
   * Parameter order differs from the field order: saveUserBtn and settingContainer come before
   * editLayout. The call in bind follows this parameter list.
   */
  private SettingsEditUserBirthdayBinding(@NonNull RelativeLayout rootView,
      @NonNull BaseButton saveUserBtn, @NonNull ScrollView settingContainer,
      @NonNull RelativeLayout editLayout, @NonNull BaseEditText userBirthday,
      @NonNull TextInputLayout userBirthdayContainer, @NonNull FrameLayout userBirthdayOverlay,
      @NonNull BaseEditText birthdayValue, @NonNull BaseButton saveBtn,
      @NonNull FrameLayout birthdayInput, @NonNull ScrollView contentContainer) {
    this.rootView = rootView;
    this.editLayout = editLayout;
    this.saveUserBtn = saveUserBtn;
    this.settingContainer = settingContainer;
    this.userBirthday = userBirthday;
    this.userBirthdayContainer = userBirthdayContainer;
    this.userBirthdayOverlay = userBirthdayOverlay;
    this.birthdayValue = birthdayValue;
    this.saveBtn = saveBtn;
    this.birthdayInput = birthdayInput;
    this.contentContainer = contentContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsEditUserBirthdayBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the inflated root itself. addView attaches it only
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_settings_edit_user_birthday, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsEditUserBirthdayBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id for the error.
    int id;
    // The return at the end is reached only if all nine lookups succeed. Each break goes straight
    // to the throw.
    missingId: {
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

      // The root is cast only after save_user_btn and setting_container are found. A wrong root
      // type paired with one of those ids missing therefore throws the missing-view error first,
      // not ClassCastException.
      RelativeLayout editLayout = (RelativeLayout) rootView;

      id = R.id.user_birthday;
      // The generic lookup casts on assignment. A view of another class under user_birthday throws
      // ClassCastException instead of being reported missing.
      BaseEditText userBirthday = ViewBindings.findChildViewById(rootView, id);
      if (userBirthday == null) {
        break missingId;
      }

      id = R.id.user_birthday_container;
      TextInputLayout userBirthdayContainer = ViewBindings.findChildViewById(rootView, id);
      if (userBirthdayContainer == null) {
        break missingId;
      }

      id = R.id.user_birthday_overlay;
      FrameLayout userBirthdayOverlay = ViewBindings.findChildViewById(rootView, id);
      if (userBirthdayOverlay == null) {
        break missingId;
      }

      id = R.id.birthday_value;
      BaseEditText birthdayValue = ViewBindings.findChildViewById(rootView, id);
      if (birthdayValue == null) {
        break missingId;
      }

      id = R.id.save_btn;
      BaseButton saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      id = R.id.birthday_input;
      // Example: if birthday_input is absent, the seven lookups before it succeed. id holds this
      // id, and content_container is never checked.
      FrameLayout birthdayInput = ViewBindings.findChildViewById(rootView, id);
      if (birthdayInput == null) {
        break missingId;
      }

      id = R.id.content_container;
      ScrollView contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      // Casting rootView again yields the same RelativeLayout already held in editLayout.
      return new SettingsEditUserBirthdayBinding((RelativeLayout) rootView, saveUserBtn,
          settingContainer, editLayout, userBirthday, userBirthdayContainer, userBirthdayOverlay,
          birthdayValue, saveBtn, birthdayInput, contentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message names the failing id by its full resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
