/*
 * Binds a consent screen's agree and reject buttons and its privacy and terms links to typed
 * references. Only bind is offered, so the caller supplies an already inflated view. bind checks
 * each required id in order and throws, naming the first missing one, before any binding is built.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.video18.dating.R;
import com.dalsavel.view.BaseButton;
import com.dalsavel.view.BaseTextView;

/**
 * A view binding.
 */
public final class PrivacyConsentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final BaseButton btnAgree;

  @NonNull
  public final BaseButton btnReject;

  /**
   * Not looked up: bind sets it to the root view, so it is the same object as root.
   */
  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final BaseTextView showPrivacy;

  @NonNull
  public final BaseTextView showTerms;

  private PrivacyConsentBinding(@NonNull RelativeLayout root, @NonNull BaseButton btnAgree,
      @NonNull BaseButton btnReject, @NonNull RelativeLayout container,
      @NonNull BaseTextView showPrivacy, @NonNull BaseTextView showTerms) {
    this.root = root;
    this.btnAgree = btnAgree;
    this.btnReject = btnReject;
    this.container = container;
    this.showPrivacy = showPrivacy;
    this.showTerms = showTerms;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static PrivacyConsentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_agree;
      BaseButton btnAgree = ViewBindings.findChildViewById(rootView, id);
      if (btnAgree == null) {
        break missingId;
      }

      id = R.id.btn_reject;
      BaseButton btnReject = ViewBindings.findChildViewById(rootView, id);
      if (btnReject == null) {
        break missingId;
      }

      // This cast runs before the show_privacy and show_terms lookups. A root that is not a
      // RelativeLayout therefore throws ClassCastException even when those views are also missing.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.show_privacy;
      BaseTextView showPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (showPrivacy == null) {
        break missingId;
      }

      id = R.id.show_terms;
      BaseTextView showTerms = ViewBindings.findChildViewById(rootView, id);
      if (showTerms == null) {
        break missingId;
      }

      return new PrivacyConsentBinding((RelativeLayout) rootView, btnAgree, btnReject, container,
          showPrivacy, showTerms);
    }
    // Reached only through a break, with id holding the last id tried, which is the missing one.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
