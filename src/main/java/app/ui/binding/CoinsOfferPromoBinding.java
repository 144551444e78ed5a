/*
 * Binds the coins_offer_promo_fragment layout to eleven typed fields: three image views, five text
 * views, a CardView, a button and a Space. inflate creates the tree from that layout and hands its
 * root to bind, and bind can also be called alone on a tree inflated elsewhere. bind checks the
 * ids in the same order the fields are declared and stops at the first one it cannot find,
 * throwing with that id's resource name. The constructor is private and called only from bind, so
 * every instance holds a complete set of views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.legacy.widget.Space;

import com.video18.dating.R;
import com.dalsavel.view.BaseButton;
import com.dalsavel.view.BaseTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class CoinsOfferPromoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView closeBtn;

  @NonNull
  public final BaseTextView coinsItemOfferCountdown;

  @NonNull
  public final BaseTextView coinsOfferAmount;

  @NonNull
  public final AppCompatImageView coinsOfferAmountIcon;

  @NonNull
  public final BaseTextView coinsOfferItemPrice;

  /**
   * A separate text view from coinsOfferItemPrice, found under its own id. Callers fill the two
   * independently, and both must exist for bind to succeed.
   */
  @NonNull
  public final BaseTextView coinsOfferItemPriceBeforeDiscount;

  @NonNull
  public final BaseTextView coinsOfferTitle;

  @NonNull
  public final AppCompatImageView coinsPromoChest;

  @NonNull
  public final CardView offerPromoCardBg;

  @NonNull
  public final BaseButton openShopBtn;

  /**
   * A Space takes up room in the layout without drawing anything. It is still a required lookup,
   * so a layout without topper_space makes bind throw.
   */
  @NonNull
  public final Space topperSpace;

  /**
   * Parameters follow the field order and the lookup order in bind. Several share a type, so
   * swapping two arguments in the call at the end of bind would still compile but would put views
   * in the wrong fields.
   */
  private CoinsOfferPromoBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView closeBtn, @NonNull BaseTextView coinsItemOfferCountdown,
      @NonNull BaseTextView coinsOfferAmount, @NonNull AppCompatImageView coinsOfferAmountIcon,
      @NonNull BaseTextView coinsOfferItemPrice,
      @NonNull BaseTextView coinsOfferItemPriceBeforeDiscount,
      @NonNull BaseTextView coinsOfferTitle, @NonNull AppCompatImageView coinsPromoChest,
      @NonNull CardView offerPromoCardBg, @NonNull BaseButton openShopBtn,
      @NonNull Space topperSpace) {
    this.rootView = rootView;
    this.closeBtn = closeBtn;
    this.coinsItemOfferCountdown = coinsItemOfferCountdown;
    this.coinsOfferAmount = coinsOfferAmount;
    this.coinsOfferAmountIcon = coinsOfferAmountIcon;
    this.coinsOfferItemPrice = coinsOfferItemPrice;
    this.coinsOfferItemPriceBeforeDiscount = coinsOfferItemPriceBeforeDiscount;
    this.coinsOfferTitle = coinsOfferTitle;
    this.coinsPromoChest = coinsPromoChest;
    this.offerPromoCardBg = offerPromoCardBg;
    this.openShopBtn = openShopBtn;
    this.topperSpace = topperSpace;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoinsOfferPromoBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater returns the inflated root instead of parent, which is
    // what bind needs to search. Parent is still used for layout params.
    View root = inflater.inflate(R.layout.coins_offer_promo_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Whether or not the view was added to parent, bind checks every required child before a
    // binding is returned.
    return bind(root);
  }

  @NonNull
  public static CoinsOfferPromoBinding bind(@NonNull View rootView) {
    // Stops at the first missing view; id then holds its resource id for the error.
    int id;
    // A labeled block lets every failed lookup share one throw. Falling out of the block without
    // reaching the return means some id was not found.
    missingId: {
      id = R.id.close_btn;
      AppCompatImageView closeBtn = ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.coins_item_offer_countdown;
      BaseTextView coinsItemOfferCountdown = ViewBindings.findChildViewById(rootView, id);
      if (coinsItemOfferCountdown == null) {
        break missingId;
      }

      id = R.id.coins_offer_amount;
      BaseTextView coinsOfferAmount = ViewBindings.findChildViewById(rootView, id);
      if (coinsOfferAmount == null) {
        break missingId;
      }

      id = R.id.coins_offer_amount_icon;
      AppCompatImageView coinsOfferAmountIcon = ViewBindings.findChildViewById(rootView, id);
      if (coinsOfferAmountIcon == null) {
        break missingId;
      }

      id = R.id.coins_offer_item_price;
      BaseTextView coinsOfferItemPrice = ViewBindings.findChildViewById(rootView, id);
      if (coinsOfferItemPrice == null) {
        break missingId;
      }

      id = R.id.coins_offer_item_price_before_discount;
      // Example: if the layout lacks coins_offer_item_price_before_discount, the five lookups
      // above succeed, id is set here, and the break sends that id to the error message.
      BaseTextView coinsOfferItemPriceBeforeDiscount = ViewBindings.findChildViewById(rootView, id);
      if (coinsOfferItemPriceBeforeDiscount == null) {
        break missingId;
      }

      id = R.id.coins_offer_title;
      BaseTextView coinsOfferTitle = ViewBindings.findChildViewById(rootView, id);
      if (coinsOfferTitle == null) {
        break missingId;
      }

      id = R.id.coins_promo_chest;
      AppCompatImageView coinsPromoChest = ViewBindings.findChildViewById(rootView, id);
      if (coinsPromoChest == null) {
        break missingId;
      }

      id = R.id.offer_promo_card_bg;
      CardView offerPromoCardBg = ViewBindings.findChildViewById(rootView, id);
      if (offerPromoCardBg == null) {
        break missingId;
      }

      id = R.id.open_shop_btn;
      // The generic lookup casts on assignment. A view of another class under open_shop_btn throws
      // ClassCastException instead of taking the missing-view path.
      BaseButton openShopBtn = ViewBindings.findChildViewById(rootView, id);
      if (openShopBtn == null) {
        break missingId;
      }

      id = R.id.topper_space;
      Space topperSpace = ViewBindings.findChildViewById(rootView, id);
      if (topperSpace == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed. Reaching this line means all
      // eleven children were found.
      return new CoinsOfferPromoBinding((ConstraintLayout) rootView, closeBtn,
          coinsItemOfferCountdown, coinsOfferAmount, coinsOfferAmountIcon, coinsOfferItemPrice,
          coinsOfferItemPriceBeforeDiscount, coinsOfferTitle, coinsPromoChest, offerPromoCardBg,
          openShopBtn, topperSpace);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name from getResourceName, so the failing id reads as
    // text rather than a bare integer.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
