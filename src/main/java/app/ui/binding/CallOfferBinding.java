/*
 * Gathers the views of the call-offer layout into typed public fields for the code that drives
 * that screen. inflate builds the layout from its resource and delegates to bind, and bind can
 * also be used alone on a tree that already exists. bind resolves each id in field order and
 * constructs the object only when none is missing. A missing id ends in a NullPointerException
 * that names it. Nothing is looked up again after construction, so the fields stay tied to the
 * views present at bind time.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;

import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.video18.dating.R;
import com.dalsavel.view.BaseButton;
import com.dalsavel.view.BaseTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CallOfferBinding implements ViewBinding {
  /**
   * Exposed only through getRoot. It is cast to ConstraintLayout at the end of bind, so binding a
   * tree whose root is another type throws ClassCastException.
   */
  private final ConstraintLayout rootView;

  public final BaseButton buyCallOfferBtn;

  public final CircularProgressBar callOfferCountdownProgress;

  /**
   * Declared as plain View, so any kind of view may carry this id. Callers get only the View API
   * on it.
   */
  public final View callOfferItemContainer;

  /**
   * A Guideline is a ConstraintLayout helper that positions constrained views and draws nothing.
   * Even so, it is required here like the visible views.
   */
  public final Guideline centerGuide;

  public final BaseTextView coinsAmount;

  public final AppCompatImageView coinsIcon;

  public final BaseTextView coinsItemCreditsAmount;

  public final BaseTextView coinsItemCreditsPrice;

  public final BaseTextView coinsListTitle;

  public final RelativeLayout coinsListTopBar;

  public final AppCompatImageView coinsStoreCloseBtn;

  public final BaseTextView offerCountDownTimer;

  public final FrameLayout paymentProcessProgress;

  /**
   * Assigns the references with no null checks. The constructor is private and called only from
   * bind after every lookup has succeeded, so each field is non-null.
   */
  private CallOfferBinding(ConstraintLayout rootView, BaseButton buyCallOfferBtn,
      CircularProgressBar callOfferCountdownProgress,
      View callOfferItemContainer, Guideline centerGuide,
      BaseTextView coinsAmount, AppCompatImageView coinsIcon,
      BaseTextView coinsItemCreditsAmount, BaseTextView coinsItemCreditsPrice,
      BaseTextView coinsListTitle, RelativeLayout coinsListTopBar,
      AppCompatImageView coinsStoreCloseBtn, BaseTextView offerCountDownTimer,
      FrameLayout paymentProcessProgress) {
    this.rootView = rootView;
    this.buyCallOfferBtn = buyCallOfferBtn;
    this.callOfferCountdownProgress = callOfferCountdownProgress;
    this.callOfferItemContainer = callOfferItemContainer;
    this.centerGuide = centerGuide;
    this.coinsAmount = coinsAmount;
    this.coinsIcon = coinsIcon;
    this.coinsItemCreditsAmount = coinsItemCreditsAmount;
    this.coinsItemCreditsPrice = coinsItemCreditsPrice;
    this.coinsListTitle = coinsListTitle;
    this.coinsListTopBar = coinsListTopBar;
    this.coinsStoreCloseBtn = coinsStoreCloseBtn;
    this.offerCountDownTimer = offerCountDownTimer;
    this.paymentProcessProgress = paymentProcessProgress;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passing attachToRoot false keeps inflate's return value as the layout root while still using
   * parent for layout parameters. The root is then attached by hand when attachToParent is true.
   * Because of that, bind sees the real root either way. A null parent combined with
   * attachToParent true fails at addView.
   */
  public static CallOfferBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_call_offer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup either yields the view or leaves the block, so at most one missing id is ever
   * reported, and it is always the earliest in field order.
   */
  public static CallOfferBinding bind(View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // For example, if buy_call_offer_btn is found but call_offer_countdown_progress is not, the
    // break happens with id set to R.id.call_offer_countdown_progress. The later ids are never
    // examined.
    missingId: {
      id = R.id.buy_call_offer_btn;
      // The explicit cast is checked at run time. A view of another class under this id raises
      // ClassCastException instead of the missing-view error.
      BaseButton buyCallOfferBtn = (BaseButton) ViewBindings.findChildViewById(rootView, id);
      if (buyCallOfferBtn == null) {
        break missingId;
      }

      id = R.id.call_offer_countdown_progress;
      CircularProgressBar callOfferCountdownProgress = (CircularProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (callOfferCountdownProgress == null) {
        break missingId;
      }

      id = R.id.call_offer_item_container;
      // No cast is applied here, which matches the field's plain View type.
      View callOfferItemContainer = ViewBindings.findChildViewById(rootView, id);
      if (callOfferItemContainer == null) {
        break missingId;
      }

      id = R.id.center_guide;
      Guideline centerGuide = (Guideline) ViewBindings.findChildViewById(rootView, id);
      if (centerGuide == null) {
        break missingId;
      }

      id = R.id.coins_amount;
      BaseTextView coinsAmount = (BaseTextView) ViewBindings.findChildViewById(rootView, id);
      if (coinsAmount == null) {
        break missingId;
      }

      id = R.id.coins_icon;
      AppCompatImageView coinsIcon = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (coinsIcon == null) {
        break missingId;
      }

      id = R.id.coins_item_credits_amount;
      BaseTextView coinsItemCreditsAmount = (BaseTextView) ViewBindings.findChildViewById(rootView, id);
      if (coinsItemCreditsAmount == null) {
        break missingId;
      }

      id = R.id.coins_item_credits_price;
      BaseTextView coinsItemCreditsPrice = (BaseTextView) ViewBindings.findChildViewById(rootView, id);
      if (coinsItemCreditsPrice == null) {
        break missingId;
      }

      id = R.id.coins_list_title;
      BaseTextView coinsListTitle = (BaseTextView) ViewBindings.findChildViewById(rootView, id);
      if (coinsListTitle == null) {
        break missingId;
      }

      id = R.id.coins_list_top_bar;
      RelativeLayout coinsListTopBar = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (coinsListTopBar == null) {
        break missingId;
      }

      id = R.id.coins_store_close_btn;
      AppCompatImageView coinsStoreCloseBtn = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (coinsStoreCloseBtn == null) {
        break missingId;
      }

      id = R.id.offer_count_down_timer;
      BaseTextView offerCountDownTimer = (BaseTextView) ViewBindings.findChildViewById(rootView, id);
      if (offerCountDownTimer == null) {
        break missingId;
      }

      id = R.id.payment_process_progress;
      FrameLayout paymentProcessProgress = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (paymentProcessProgress == null) {
        break missingId;
      }

      // Runs only after all lookups have succeeded. The root is cast last, after every child has
      // been found.
      return new CallOfferBinding((ConstraintLayout) rootView, buyCallOfferBtn,
          callOfferCountdownProgress, callOfferItemContainer, centerGuide, coinsAmount, coinsIcon,
          coinsItemCreditsAmount, coinsItemCreditsPrice, coinsListTitle, coinsListTopBar,
          coinsStoreCloseBtn, offerCountDownTimer, paymentProcessProgress);
    }
    // Only a break reaches this line. getResourceName converts the stored id into a readable
    // package:type/name string for the message.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
