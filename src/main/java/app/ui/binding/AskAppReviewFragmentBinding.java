/*
 * Binds the ask_app_review_fragment layout. inflate inflates it and hands the root to bind, which
 * resolves six child ids in order and throws naming the first one that is absent. The layout's
 * root is exposed twice, as the private root returned by getRoot and as the public rootView field,
 * and both hold the same ConstraintLayout object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.video18.dating.R;
import com.dalsavel.view.BaseButton;
import com.dalsavel.view.BaseTextView;

public final class AskAppReviewFragmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final BaseButton askLaterBtn;

  @NonNull
  public final BaseButton askOkBtn;

  @NonNull
  public final BaseButton askRejectBtn;

  @NonNull
  public final BaseTextView askReviewDesc;

  @NonNull
  public final BaseTextView askReviewTitle;

  @NonNull
  public final AppCompatImageView closeBtn;

  /**
   * Same object as root, but reachable as a public field. bind takes it from a cast of the root
   * rather than from an id lookup.
   */
  @NonNull
  public final ConstraintLayout rootView;

  private AskAppReviewFragmentBinding(@NonNull ConstraintLayout root,
      @NonNull BaseButton askLaterBtn, @NonNull BaseButton askOkBtn,
      @NonNull BaseButton askRejectBtn, @NonNull BaseTextView askReviewDesc,
      @NonNull BaseTextView askReviewTitle, @NonNull AppCompatImageView closeBtn,
      @NonNull ConstraintLayout rootView) {
    this.root = root;
    this.askLaterBtn = askLaterBtn;
    this.askOkBtn = askOkBtn;
    this.askRejectBtn = askRejectBtn;
    this.askReviewDesc = askReviewDesc;
    this.askReviewTitle = askReviewTitle;
    this.closeBtn = closeBtn;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static AskAppReviewFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent false in this call, the inflated root stays the return value. A true
    // flag attaches the root by hand and therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.ask_app_review_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AskAppReviewFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.ask_later_btn;
      BaseButton askLaterBtn = ViewBindings.findChildViewById(rootView, id);
      if (askLaterBtn == null) {
        break missingId;
      }

      id = R.id.ask_ok_btn;
      BaseButton askOkBtn = ViewBindings.findChildViewById(rootView, id);
      if (askOkBtn == null) {
        break missingId;
      }

      id = R.id.ask_reject_btn;
      BaseButton askRejectBtn = ViewBindings.findChildViewById(rootView, id);
      if (askRejectBtn == null) {
        break missingId;
      }

      id = R.id.ask_review_desc;
      BaseTextView askReviewDesc = ViewBindings.findChildViewById(rootView, id);
      if (askReviewDesc == null) {
        break missingId;
      }

      id = R.id.ask_review_title;
      BaseTextView askReviewTitle = ViewBindings.findChildViewById(rootView, id);
      if (askReviewTitle == null) {
        break missingId;
      }

      id = R.id.close_btn;
      AppCompatImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      // The root is cast rather than looked up because findChildViewById searches only below
      // rootView. A root that is not a ConstraintLayout throws ClassCastException here, after all
      // six lookups have passed.
      ConstraintLayout rootView2 = (ConstraintLayout) rootView;

      return new AskAppReviewFragmentBinding((ConstraintLayout) rootView, askLaterBtn, askOkBtn,
          askRejectBtn, askReviewDesc, askReviewTitle, closeBtn, rootView2);
    }
    // id holds the first id whose lookup returned null. For example, when ask_ok_btn is absent it
    // is the one reported, even if later views are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
