/*
 * Holds typed references to the views of the buy-credits screen layout, built either from a layout
 * inflater or from a view tree that has already been inflated. inflate creates the tree without
 * attaching it, adds it to the parent only on request, and passes it to bind. bind looks up each
 * required child by id in a fixed order and calls the private constructor only once all of them
 * are found, so a returned instance never has a null field. The first child that cannot be found
 * ends the lookup with a NullPointerException naming its id.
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
 * A view binding class for the layout resource {@code fragment_buy_credits.xml}.
 */
public final class BuyCreditsBinding implements ViewBinding {
  /**
   * Top view of the inflated layout, returned by getRoot. bind passes the same object as
   * container, so the two fields point at one view.
   */
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final RelativeLayout actionBar;

  @NonNull
  public final BaseTextView buyCreditsDesc;

  @NonNull
  public final BaseTextView centerTitle;

  @NonNull
  public final BaseTextView coinsAmount;

  @NonNull
  public final RecyclerView coinsList;

  @NonNull
  public final AppCompatImageView coinsStoreCloseBtn;

  /**
   * bind does not look this up by id; it is the root view itself, cast to ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final FrameLayout loadingProgress;

  @NonNull
  public final FrameLayout paymentProcessProgress;

  @NonNull
  public final FrameLayout paymentProgress;

  @NonNull
  public final AppCompatImageView closeButton;

  /**
   * Called only from bind, after every lookup has succeeded. That is what keeps each public field
   * non-null.
   */
  private BuyCreditsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RelativeLayout actionBar, @NonNull BaseTextView buyCreditsDesc,
      @NonNull BaseTextView centerTitle, @NonNull BaseTextView coinsAmount,
      @NonNull RecyclerView coinsList, @NonNull AppCompatImageView coinsStoreCloseBtn,
      @NonNull ConstraintLayout container, @NonNull FrameLayout loadingProgress,
      @NonNull FrameLayout paymentProcessProgress,
      @NonNull FrameLayout paymentProgress, @NonNull AppCompatImageView closeButton) {
    this.root = rootView;
    this.actionBar = actionBar;
    this.buyCreditsDesc = buyCreditsDesc;
    this.centerTitle = centerTitle;
    this.coinsAmount = coinsAmount;
    this.coinsList = coinsList;
    this.coinsStoreCloseBtn = coinsStoreCloseBtn;
    this.container = container;
    this.loadingProgress = loadingProgress;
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
   * Inflates with attachToParent false so that layout params are generated from parent while the
   * tree stays detached, then calls addView by hand when asked. Passing true together with a null
   * parent throws NullPointerException at addView.
   */
  @NonNull
  public static BuyCreditsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_buy_credits, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each step stores the id before the lookup, so a break leaves id holding the first view that
   * was not found. Example: the action bar and description are present but center_title is not.
   * The block exits at the third step, and the message ends with the resource name of
   * center_title, such as "<package>:id/center_title".
   */
  @NonNull
  public static BuyCreditsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.buy_credits_action_bar;
      // findChildViewById searches below rootView, not rootView itself, and returns null when
      // nothing matches. If a view with this id exists but has another class, the generic
      // assignment throws ClassCastException instead of breaking out.
      RelativeLayout actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }

      id = R.id.buy_credits_desc;
      BaseTextView buyCreditsDesc = ViewBindings.findChildViewById(rootView, id);
      if (buyCreditsDesc == null) {
        break missingId;
      }

      id = R.id.center_title;
      BaseTextView centerTitle = ViewBindings.findChildViewById(rootView, id);
      if (centerTitle == null) {
        break missingId;
      }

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

      id = R.id.coins_store_close_btn;
      AppCompatImageView coinsStoreCloseBtn = ViewBindings.findChildViewById(rootView, id);
      if (coinsStoreCloseBtn == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's top view is not a ConstraintLayout. Nothing is
      // constructed in that case.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.loading_progress;
      FrameLayout loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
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

      return new BuyCreditsBinding((ConstraintLayout) rootView, actionBar, buyCreditsDesc,
          centerTitle, coinsAmount, coinsList, coinsStoreCloseBtn, container, loadingProgress,
          paymentProcessProgress,
          paymentProgress, closeButton);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // "package:type/entry" form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
