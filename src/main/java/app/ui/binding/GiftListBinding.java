/*
 * Wraps the gift-list screen's inflated view tree in one object whose final fields hold the root
 * ConstraintLayout and twelve child views found by id, so callers reach each widget without
 * repeated lookups. inflate builds the tree from the fragment_gift_list layout and hands it to
 * bind, and bind can also be used on a tree that already exists. bind checks every required id in
 * a fixed order and either returns a fully populated instance or throws, so no field is null once
 * construction succeeds. contentLayout is not looked up separately but is the root itself, so it
 * and getRoot() return the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.video18.dating.R;
import com.dalsavel.view.BaseButton;
import com.dalsavel.view.BaseTextView;

public final class GiftListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BaseButton buySelectedGift;

  @NonNull
  public final AppCompatImageView closeGiftList;

  @NonNull
  public final BaseTextView coinsAmount;

  /**
   * Same object as rootView: bind casts the root instead of searching for a child with this id, so
   * changing this layout's visibility or padding affects the whole screen.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final RecyclerView giftList;

  @NonNull
  public final RelativeLayout giftListBottomBar;

  @NonNull
  public final BaseTextView giftListTitle;

  @NonNull
  public final RelativeLayout giftListTopBar;

  /**
   * ConstraintLayout Group: visibility set on it is applied to every view it references, so one
   * call can show or hide a set of widgets.
   */
  @NonNull
  public final Group selectGiftGroup;

  @NonNull
  public final Group selectedGiftGroup;

  @NonNull
  public final AppCompatImageView selectedGiftImage;

  @NonNull
  public final BaseTextView selectedGiftPrice;

  @NonNull
  public final SwitchCompat toggleWithoutConfirmation;

  /**
   * Parameters arrive in a different order from the field declarations, with contentLayout after
   * giftListTopBar. Assignment is by name, so only bind's call site has to follow this order.
   */
  private GiftListBinding(@NonNull ConstraintLayout rootView, @NonNull BaseButton buySelectedGift,
      @NonNull AppCompatImageView closeGiftList, @NonNull BaseTextView coinsAmount,
      @NonNull RecyclerView giftList, @NonNull RelativeLayout giftListBottomBar,
      @NonNull BaseTextView giftListTitle, @NonNull RelativeLayout giftListTopBar,
      @NonNull ConstraintLayout contentLayout, @NonNull Group selectGiftGroup,
      @NonNull Group selectedGiftGroup, @NonNull AppCompatImageView selectedGiftImage,
      @NonNull BaseTextView selectedGiftPrice, @NonNull SwitchCompat toggleWithoutConfirmation) {
    this.rootView = rootView;
    this.buySelectedGift = buySelectedGift;
    this.closeGiftList = closeGiftList;
    this.coinsAmount = coinsAmount;
    this.giftList = giftList;
    this.giftListBottomBar = giftListBottomBar;
    this.giftListTitle = giftListTitle;
    this.giftListTopBar = giftListTopBar;
    this.contentLayout = contentLayout;
    this.selectGiftGroup = selectGiftGroup;
    this.selectedGiftGroup = selectedGiftGroup;
    this.selectedGiftImage = selectedGiftImage;
    this.selectedGiftPrice = selectedGiftPrice;
    this.toggleWithoutConfirmation = toggleWithoutConfirmation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GiftListBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id it is about to search for before the lookup, so a break leaves id
    // naming the first view that was not found. For example, if coins_amount is absent the block
    // exits there and later ids are never checked.
    missingId: {
      id = R.id.buy_selected_gift;
      BaseButton buySelectedGift = ViewBindings.findChildViewById(rootView, id);
      if (buySelectedGift == null) {
        break missingId;
      }

      id = R.id.close_gift_list;
      AppCompatImageView closeGiftList = ViewBindings.findChildViewById(rootView, id);
      if (closeGiftList == null) {
        break missingId;
      }

      id = R.id.coins_amount;
      BaseTextView coinsAmount = ViewBindings.findChildViewById(rootView, id);
      if (coinsAmount == null) {
        break missingId;
      }

      id = R.id.gift_list;
      RecyclerView giftList = ViewBindings.findChildViewById(rootView, id);
      if (giftList == null) {
        break missingId;
      }

      id = R.id.gift_list_bottom_bar;
      RelativeLayout giftListBottomBar = ViewBindings.findChildViewById(rootView, id);
      if (giftListBottomBar == null) {
        break missingId;
      }

      id = R.id.gift_list_title;
      BaseTextView giftListTitle = ViewBindings.findChildViewById(rootView, id);
      if (giftListTitle == null) {
        break missingId;
      }

      id = R.id.gift_list_top_bar;
      RelativeLayout giftListTopBar = ViewBindings.findChildViewById(rootView, id);
      if (giftListTopBar == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout. Any other root type fails here with
      // ClassCastException before the remaining lookups run, rather than with the missing-view
      // error below.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.select_gift_group;
      Group selectGiftGroup = ViewBindings.findChildViewById(rootView, id);
      if (selectGiftGroup == null) {
        break missingId;
      }

      id = R.id.selected_gift_group;
      Group selectedGiftGroup = ViewBindings.findChildViewById(rootView, id);
      if (selectedGiftGroup == null) {
        break missingId;
      }

      id = R.id.selected_gift_image;
      AppCompatImageView selectedGiftImage = ViewBindings.findChildViewById(rootView, id);
      if (selectedGiftImage == null) {
        break missingId;
      }

      id = R.id.selected_gift_price;
      BaseTextView selectedGiftPrice = ViewBindings.findChildViewById(rootView, id);
      if (selectedGiftPrice == null) {
        break missingId;
      }

      id = R.id.toggle_without_confirmation;
      SwitchCompat toggleWithoutConfirmation = ViewBindings.findChildViewById(rootView, id);
      if (toggleWithoutConfirmation == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null views.
      return new GiftListBinding((ConstraintLayout) rootView, buySelectedGift, closeGiftList,
          coinsAmount, giftList, giftListBottomBar, giftListTitle, giftListTopBar, contentLayout,
          selectGiftGroup, selectedGiftGroup, selectedGiftImage, selectedGiftPrice,
          toggleWithoutConfirmation);
    }
    // Turns the numeric id left by the failed step into its resource name, so the message names
    // the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static GiftListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root, while false defers
    // attaching. When attachToParent is true the root is added afterwards, which needs a non-null
    // parent or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_gift_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Every inflated tree still goes through bind, so inflate fails the same way bind does if the
    // layout lacks a required id, with the root already attached when attachToParent was true.
    return bind(root);
  }
}
