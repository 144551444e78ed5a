/*
 * Wraps the views of the buy-credits bottom sheet layout in typed, non-null fields. inflate builds
 * the tree detached, optionally adds it to the parent, and always delegates to bind. bind resolves
 * eight child views by id one after another and throws a NullPointerException naming the first id
 * it cannot resolve. Only when all eight resolve does it cast the root to ConstraintLayout and
 * construct the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.video18.dating.R;
import com.dalsavel.view.BaseTextView;

/**
 * A view binding class for the layout resource {@code fragment_buy_credits_bottom_sheet.xml}.
 */
public final class BuyCreditsBottomSheetBinding implements ViewBinding {
  /**
   * The layout's top view. Unlike the other fields it is never looked up by id; bind takes it from
   * the rootView argument.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final BaseTextView coinsAmount;

  @NonNull
  public final RecyclerView coinsList;

  @NonNull
  public final BaseTextView coinsListTitle;

  @NonNull
  public final RelativeLayout coinsListTopBar;

  @NonNull
  public final AppCompatImageView coinsStoreCloseBtn;

  @NonNull
  public final FrameLayout paymentProcessProgress;

  @NonNull
  public final FrameLayout paymentProgress;

  @NonNull
  public final AppCompatImageView closeButton;

  /**
   * Private, so bind is the only way in, and every argument has already been checked for null.
   * Several parameters share a type, such as the two FrameLayout progress views and the two
   * AppCompatImageView close views. Swapping them at the call site would still compile but would
   * bind the wrong views.
   */
  private BuyCreditsBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull BaseTextView coinsAmount, @NonNull RecyclerView coinsList,
      @NonNull BaseTextView coinsListTitle, @NonNull RelativeLayout coinsListTopBar,
      @NonNull AppCompatImageView coinsStoreCloseBtn,
      @NonNull FrameLayout paymentProcessProgress,
      @NonNull FrameLayout paymentProgress, @NonNull AppCompatImageView closeButton) {
    this.root = rootView;
    this.coinsAmount = coinsAmount;
    this.coinsList = coinsList;
    this.coinsListTitle = coinsListTitle;
    this.coinsListTopBar = coinsListTopBar;
    this.coinsStoreCloseBtn = coinsStoreCloseBtn;
    this.paymentProcessProgress = paymentProcessProgress;
    this.paymentProgress = paymentProgress;
    this.closeButton = closeButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  /**
   * The inflater is told not to attach, so the root gets parent-derived layout params without
   * being added twice. When attachToParent is true, parent must be non-null, or addView throws
   * NullPointerException.
   */
  @NonNull
  public static BuyCreditsBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_buy_credits_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves ids in this order: coins_amount, coins_list, coins_list_title, coins_list_top_bar,
   * coins_store_close_btn, payment_process_progress, payment_progress, close_button. When several
   * are absent, the one earliest in this order is the one reported.
   */
  @NonNull
  public static BuyCreditsBottomSheetBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.coins_amount;
      BaseTextView coinsAmount = ViewBindings.findChildViewById(rootView, id);
      if (coinsAmount == null) {
        break missingId;
      }

      id = R.id.coins_list;
      RecyclerView coinsList = ViewBindings.findChildViewById(rootView, id);
      if (coinsList == null) {
        break missingId;
      }

      id = R.id.coins_list_title;
      BaseTextView coinsListTitle = ViewBindings.findChildViewById(rootView, id);
      if (coinsListTitle == null) {
        break missingId;
      }

      id = R.id.coins_list_top_bar;
      RelativeLayout coinsListTopBar = ViewBindings.findChildViewById(rootView, id);
      if (coinsListTopBar == null) {
        break missingId;
      }

      id = R.id.coins_store_close_btn;
      AppCompatImageView coinsStoreCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (coinsStoreCloseBtn == null) {
        break missingId;
      }

      id = R.id.payment_process_progress;
      FrameLayout paymentProcessProgress = ViewBindings.findChildViewById(rootView, id);
      if (paymentProcessProgress == null) {
        break missingId;
      }

      id = R.id.payment_progress;
      FrameLayout paymentProgress = ViewBindings.findChildViewById(rootView, id);
      if (paymentProgress == null) {
        break missingId;
      }

      id = R.id.close_button;
      AppCompatImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a ConstraintLayout. That happens
      // after all eight lookups have already succeeded.
      return new BuyCreditsBottomSheetBinding((ConstraintLayout) rootView, coinsAmount, coinsList,
          coinsListTitle, coinsListTopBar, coinsStoreCloseBtn, paymentProcessProgress,
          paymentProgress, closeButton);
    }
    // id still holds the value of the lookup that broke out of the block. Its resource name, in
    // "package:id/name" form, is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
