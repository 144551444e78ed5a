/*
 * Binds the fragment_settings layout to nineteen typed child views plus the root. These are mostly
 * RelativeLayout rows, along with text views, two arrow images, a ScrollView and one SwitchCompat.
 * inflate builds the tree from that layout and hands its root to bind. bind can also take a tree
 * inflated elsewhere. bind looks the children up in alphabetical order of their ids, the same
 * order as the fields and constructor parameters, and throws at the first missing one. The
 * constructor is private and called only from bind, so an instance never holds a null field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;

import com.video18.dating.R;
import com.dalsavel.view.BaseTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as RelativeLayout, not a button class, so callers get the whole row container. The same
   * holds for every other field here whose name ends in Btn or Button.
   */
  @NonNull
  public final RelativeLayout accountSettingsBtn;

  @NonNull
  public final RelativeLayout addCreditsButton;

  /**
   * One of two AppCompatImageView fields, with subscribeArrow. Both are required lookups.
   */
  @NonNull
  public final AppCompatImageView buyCreditsArrow;

  @NonNull
  public final RelativeLayout buySubsBtn;

  @NonNull
  public final RelativeLayout filtersBtn;

  @NonNull
  public final RelativeLayout manageSubsBtn;

  @NonNull
  public final RelativeLayout openEditBirthday;

  @NonNull
  public final RelativeLayout openEditUserName;

  @NonNull
  public final BaseTextView ownedCredits;

  @NonNull
  public final RelativeLayout privacyPolicyBtn;

  /**
   * The id setting_container also appears in other layouts of this app. findChildViewById searches
   * only under the root passed to bind, so each binding gets its own view.
   */
  @NonNull
  public final ScrollView settingContainer;

  @NonNull
  public final BaseTextView settingUserBirthday;

  @NonNull
  public final BaseTextView settingUserName;

  @NonNull
  public final AppCompatImageView subscribeArrow;

  @NonNull
  public final BaseTextView subscribeStatus;

  @NonNull
  public final RelativeLayout supportBtn;

  @NonNull
  public final RelativeLayout termsBtn;

  /**
   * The only SwitchCompat in this binding. Its checked state is whatever the layout and callers
   * set; bind only finds it.
   */
  @NonNull
  public final SwitchCompat toggleAllowPrivateCalls;

  @NonNull
  public final BaseTextView versionLoginString;

  /**
   * Twenty parameters, many of the same type, in the same order as the lookups. Keep the call at
   * the end of bind in step with this list, because a swap between same-typed arguments still
   * compiles.
   */
  private FragmentSettingsBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout accountSettingsBtn, @NonNull RelativeLayout addCreditsButton,
      @NonNull AppCompatImageView buyCreditsArrow, @NonNull RelativeLayout buySubsBtn,
      @NonNull RelativeLayout filtersBtn, @NonNull RelativeLayout manageSubsBtn,
      @NonNull RelativeLayout openEditBirthday, @NonNull RelativeLayout openEditUserName,
      @NonNull BaseTextView ownedCredits, @NonNull RelativeLayout privacyPolicyBtn,
      @NonNull ScrollView settingContainer, @NonNull BaseTextView settingUserBirthday,
      @NonNull BaseTextView settingUserName, @NonNull AppCompatImageView subscribeArrow,
      @NonNull BaseTextView subscribeStatus, @NonNull RelativeLayout supportBtn,
      @NonNull RelativeLayout termsBtn, @NonNull SwitchCompat toggleAllowPrivateCalls,
      @NonNull BaseTextView versionLoginString) {
    this.rootView = rootView;
    this.accountSettingsBtn = accountSettingsBtn;
    this.addCreditsButton = addCreditsButton;
    this.buyCreditsArrow = buyCreditsArrow;
    this.buySubsBtn = buySubsBtn;
    this.filtersBtn = filtersBtn;
    this.manageSubsBtn = manageSubsBtn;
    this.openEditBirthday = openEditBirthday;
    this.openEditUserName = openEditUserName;
    this.ownedCredits = ownedCredits;
    this.privacyPolicyBtn = privacyPolicyBtn;
    this.settingContainer = settingContainer;
    this.settingUserBirthday = settingUserBirthday;
    this.settingUserName = settingUserName;
    this.subscribeArrow = subscribeArrow;
    this.subscribeStatus = subscribeStatus;
    this.supportBtn = supportBtn;
    this.termsBtn = termsBtn;
    this.toggleAllowPrivateCalls = toggleAllowPrivateCalls;
    this.versionLoginString = versionLoginString;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the inflated root rather than parent, so bind
    // receives the tree it must search.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a layout missing a required id fails with the view already
    // attached.
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id for the error.
    int id;
    // Every lookup below either stores its view or breaks to the throw. The return runs only after
    // all nineteen succeed.
    missingId: {
      id = R.id.account_settings_btn;
      // The generic lookup casts on assignment. A view of another class under one of these ids
      // throws ClassCastException instead of taking the missing-view path.
      RelativeLayout accountSettingsBtn = ViewBindings.findChildViewById(rootView, id);
      if (accountSettingsBtn == null) {
        break missingId;
      }

      id = R.id.add_credits_button;
      RelativeLayout addCreditsButton = ViewBindings.findChildViewById(rootView, id);
      if (addCreditsButton == null) {
        break missingId;
      }

      id = R.id.buy_credits_arrow;
      AppCompatImageView buyCreditsArrow = ViewBindings.findChildViewById(rootView, id);
      if (buyCreditsArrow == null) {
        break missingId;
      }

      id = R.id.buy_subs_btn;
      RelativeLayout buySubsBtn = ViewBindings.findChildViewById(rootView, id);
      if (buySubsBtn == null) {
        break missingId;
      }

      id = R.id.filters_btn;
      RelativeLayout filtersBtn = ViewBindings.findChildViewById(rootView, id);
      if (filtersBtn == null) {
        break missingId;
      }

      id = R.id.manage_subs_btn;
      RelativeLayout manageSubsBtn = ViewBindings.findChildViewById(rootView, id);
      if (manageSubsBtn == null) {
        break missingId;
      }

      id = R.id.open_edit_birthday;
      RelativeLayout openEditBirthday = ViewBindings.findChildViewById(rootView, id);
      if (openEditBirthday == null) {
        break missingId;
      }

      id = R.id.open_edit_user_name;
      RelativeLayout openEditUserName = ViewBindings.findChildViewById(rootView, id);
      if (openEditUserName == null) {
        break missingId;
      }

      id = R.id.owned_credits;
      BaseTextView ownedCredits = ViewBindings.findChildViewById(rootView, id);
      if (ownedCredits == null) {
        break missingId;
      }

      id = R.id.privacy_policy_btn;
      RelativeLayout privacyPolicyBtn = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyBtn == null) {
        break missingId;
      }

      id = R.id.setting_container;
      ScrollView settingContainer = ViewBindings.findChildViewById(rootView, id);
      if (settingContainer == null) {
        break missingId;
      }

      id = R.id.setting_user_birthday;
      BaseTextView settingUserBirthday = ViewBindings.findChildViewById(rootView, id);
      if (settingUserBirthday == null) {
        break missingId;
      }

      id = R.id.setting_user_name;
      BaseTextView settingUserName = ViewBindings.findChildViewById(rootView, id);
      if (settingUserName == null) {
        break missingId;
      }

      id = R.id.subscribe_arrow;
      AppCompatImageView subscribeArrow = ViewBindings.findChildViewById(rootView, id);
      if (subscribeArrow == null) {
        break missingId;
      }

      id = R.id.subscribe_status;
      BaseTextView subscribeStatus = ViewBindings.findChildViewById(rootView, id);
      if (subscribeStatus == null) {
        break missingId;
      }

      id = R.id.support_btn;
      RelativeLayout supportBtn = ViewBindings.findChildViewById(rootView, id);
      if (supportBtn == null) {
        break missingId;
      }

      id = R.id.terms_btn;
      RelativeLayout termsBtn = ViewBindings.findChildViewById(rootView, id);
      if (termsBtn == null) {
        break missingId;
      }

      id = R.id.toggle_allow_private_calls;
      // Example: if the layout lacks toggle_allow_private_calls, the seventeen lookups above
      // succeed. id then holds this id, and the throw names it while version_login_string is never
      // checked.
      SwitchCompat toggleAllowPrivateCalls = ViewBindings.findChildViewById(rootView, id);
      if (toggleAllowPrivateCalls == null) {
        break missingId;
      }

      id = R.id.version_login_string;
      BaseTextView versionLoginString = ViewBindings.findChildViewById(rootView, id);
      if (versionLoginString == null) {
        break missingId;
      }

      // The root must be a RelativeLayout. Another root type throws ClassCastException here, after
      // all lookups passed.
      return new FragmentSettingsBinding((RelativeLayout) rootView, accountSettingsBtn,
          addCreditsButton, buyCreditsArrow, buySubsBtn, filtersBtn, manageSubsBtn,
          openEditBirthday, openEditUserName, ownedCredits, privacyPolicyBtn, settingContainer,
          settingUserBirthday, settingUserName, subscribeArrow, subscribeStatus, supportBtn,
          termsBtn, toggleAllowPrivateCalls, versionLoginString);
    }
    // getResourceName turns the failing integer id into its readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
