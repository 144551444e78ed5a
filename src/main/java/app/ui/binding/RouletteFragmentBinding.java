/*
 * Holds typed references to a layout whose root is a CoordinatorLayout with 24 required
 * descendants: buttons, text views, image views, several containers and a ViewStub. inflate
 * creates the tree and passes it to bind. bind resolves the 24 ids in a fixed order, casts each
 * view to its widget type, and throws naming the first one it cannot find. On success every public
 * field holds a non-null view. rootContainer and the private root are the same object, so the
 * holder has 26 fields but refers to 25 distinct views.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.video18.dating.R;
import com.dalsavel.view.BaseButton;
import com.dalsavel.view.BaseTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RouletteFragmentBinding implements ViewBinding {
  private final CoordinatorLayout root;

  public final BaseButton acceptUserBtn;

  public final AppCompatImageView backToStartBtn;

  public final FrameLayout bottomSheetStoreContainer;

  public final BaseButton buyCreditsFromPromoBtn;

  public final AppCompatImageView closeBuyCreditsPromoBtn;

  public final BaseTextView coinsAmount;

  public final RelativeLayout needCoinsContainer;

  public final CardView needCoinsContainerInner;

  public final ConstraintLayout onCamContainer;

  /**
   * Not looked up: bind stores the cast root view here, so this is the same object getRoot()
   * returns.
   */
  public final CoordinatorLayout rootContainer;

  public final AppCompatImageView otherUserAvatar;

  public final BaseTextView otherUserName;

  public final AppCompatImageView otherUserPromoAvatar;

  public final BaseTextView otherUserPromoDesc;

  public final FrameLayout rechargePopup;

  public final AppCompatImageView rouletteSearchAnimation;

  public final LinearLayoutCompat rouletteSearchDesc;

  public final ConstraintLayout rouletteStartContainer;

  public final BaseTextView rouletteTitle;

  /**
   * bind casts the skip_user_btn view to BaseTextView. Changing that widget's type in the layout
   * therefore requires changing this field and the cast in bind as well.
   */
  public final BaseTextView skipUserBtn;

  public final BaseButton startOnCamBtn;

  public final FrameLayout storeOverlay;

  /**
   * The reference is captured at bind time. When a ViewStub inflates, it removes itself from the
   * hierarchy and is replaced, so this reference then no longer points at a view in the tree.
   */
  public final ViewStub stubVideoCallRulesPopup;

  public final AppCompatImageView userAvatar;

  public final FrameLayout matchContainer;

  /**
   * Only bind calls this, after every lookup has succeeded, so each argument is non-null. Several
   * neighbouring parameters share a type (for example otherUserAvatar and otherUserPromoAvatar),
   * so a swapped argument in bind would still compile and silently bind the wrong view.
   */
  private RouletteFragmentBinding(CoordinatorLayout root, BaseButton acceptUserBtn,
      AppCompatImageView backToStartBtn, FrameLayout bottomSheetStoreContainer,
      BaseButton buyCreditsFromPromoBtn, AppCompatImageView closeBuyCreditsPromoBtn,
      BaseTextView coinsAmount, RelativeLayout needCoinsContainer, CardView needCoinsContainerInner,
      ConstraintLayout onCamContainer, CoordinatorLayout rootContainer,
      AppCompatImageView otherUserAvatar, BaseTextView otherUserName,
      AppCompatImageView otherUserPromoAvatar, BaseTextView otherUserPromoDesc,
      FrameLayout rechargePopup, AppCompatImageView rouletteSearchAnimation,
      LinearLayoutCompat rouletteSearchDesc, ConstraintLayout rouletteStartContainer,
      BaseTextView rouletteTitle, BaseTextView skipUserBtn, BaseButton startOnCamBtn,
      FrameLayout storeOverlay, ViewStub stubVideoCallRulesPopup,
      AppCompatImageView userAvatar,
      FrameLayout matchContainer) {
    this.root = root;
    this.acceptUserBtn = acceptUserBtn;
    this.backToStartBtn = backToStartBtn;
    this.bottomSheetStoreContainer = bottomSheetStoreContainer;
    this.buyCreditsFromPromoBtn = buyCreditsFromPromoBtn;
    this.closeBuyCreditsPromoBtn = closeBuyCreditsPromoBtn;
    this.coinsAmount = coinsAmount;
    this.needCoinsContainer = needCoinsContainer;
    this.needCoinsContainerInner = needCoinsContainerInner;
    this.onCamContainer = onCamContainer;
    this.rootContainer = rootContainer;
    this.otherUserAvatar = otherUserAvatar;
    this.otherUserName = otherUserName;
    this.otherUserPromoAvatar = otherUserPromoAvatar;
    this.otherUserPromoDesc = otherUserPromoDesc;
    this.rechargePopup = rechargePopup;
    this.rouletteSearchAnimation = rouletteSearchAnimation;
    this.rouletteSearchDesc = rouletteSearchDesc;
    this.rouletteStartContainer = rouletteStartContainer;
    this.rouletteTitle = rouletteTitle;
    this.skipUserBtn = skipUserBtn;
    this.startOnCamBtn = startOnCamBtn;
    this.storeOverlay = storeOverlay;
    this.stubVideoCallRulesPopup = stubVideoCallRulesPopup;
    this.userAvatar = userAvatar;
    this.matchContainer = matchContainer;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return root;
  }

  /**
   * parent supplies layout parameters only. The inflated view is added to it afterwards when
   * attachToParent is true, which then requires a non-null parent.
   */
  public static RouletteFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_roulette, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves the children in the order below, so a layout missing several ids reports only the
   * earliest. For example, if on_cam_container and user_avatar are both absent, the message names
   * on_cam_container.
   */
  public static RouletteFragmentBinding bind(View rootView) {
    // id holds the view currently looked up, so a missing one can be reported by name.
    int id;
    // Each null check breaks out of this block to the throw after it, skipping construction. id is
    // assigned before every lookup, so it still names the failing view.
    missingId: {
      id = R.id.accept_user_btn;
      BaseButton acceptUserBtn = (BaseButton) ViewBindings.findChildViewById(rootView, R.id.accept_user_btn);
      if (acceptUserBtn == null) {
        break missingId;
      }

      id = R.id.back_to_start_btn;
      AppCompatImageView backToStartBtn = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.back_to_start_btn);
      if (backToStartBtn == null) {
        break missingId;
      }

      id = R.id.bottom_sheet_store_container;
      FrameLayout bottomSheetStoreContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.bottom_sheet_store_container);
      if (bottomSheetStoreContainer == null) {
        break missingId;
      }

      id = R.id.buy_credits_from_promo_btn;
      BaseButton buyCreditsFromPromoBtn = (BaseButton) ViewBindings.findChildViewById(rootView, R.id.buy_credits_from_promo_btn);
      if (buyCreditsFromPromoBtn == null) {
        break missingId;
      }

      id = R.id.close_buy_credits_promo_btn;
      AppCompatImageView closeBuyCreditsPromoBtn = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.close_buy_credits_promo_btn);
      if (closeBuyCreditsPromoBtn == null) {
        break missingId;
      }

      id = R.id.coins_amount;
      BaseTextView coinsAmount = (BaseTextView) ViewBindings.findChildViewById(rootView, R.id.coins_amount);
      if (coinsAmount == null) {
        break missingId;
      }

      id = R.id.need_coins_container;
      RelativeLayout needCoinsContainer = (RelativeLayout) ViewBindings.findChildViewById(rootView, R.id.need_coins_container);
      if (needCoinsContainer == null) {
        break missingId;
      }

      id = R.id.need_coins_container_inner;
      CardView needCoinsContainerInner = (CardView) ViewBindings.findChildViewById(rootView, R.id.need_coins_container_inner);
      if (needCoinsContainerInner == null) {
        break missingId;
      }

      id = R.id.on_cam_container;
      ConstraintLayout onCamContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.on_cam_container);
      if (onCamContainer == null) {
        break missingId;
      }

      // Cast without a null check because it is the view passed in. It throws ClassCastException
      // if the layout root is not a CoordinatorLayout, which can only surface after the nine
      // lookups above have succeeded.
      CoordinatorLayout rootContainer = (CoordinatorLayout) rootView;

      id = R.id.other_user_avatar;
      AppCompatImageView otherUserAvatar = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.other_user_avatar);
      if (otherUserAvatar == null) {
        break missingId;
      }

      id = R.id.other_user_name;
      BaseTextView otherUserName = (BaseTextView) ViewBindings.findChildViewById(rootView, R.id.other_user_name);
      if (otherUserName == null) {
        break missingId;
      }

      id = R.id.other_user_promo_avatar;
      AppCompatImageView otherUserPromoAvatar = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.other_user_promo_avatar);
      if (otherUserPromoAvatar == null) {
        break missingId;
      }

      id = R.id.other_user_promo_desc;
      BaseTextView otherUserPromoDesc = (BaseTextView) ViewBindings.findChildViewById(rootView, R.id.other_user_promo_desc);
      if (otherUserPromoDesc == null) {
        break missingId;
      }

      id = R.id.recharge_popup;
      FrameLayout rechargePopup = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.recharge_popup);
      if (rechargePopup == null) {
        break missingId;
      }

      id = R.id.roulette_search_animation;
      AppCompatImageView rouletteSearchAnimation = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.roulette_search_animation);
      if (rouletteSearchAnimation == null) {
        break missingId;
      }

      id = R.id.roulette_search_desc;
      LinearLayoutCompat rouletteSearchDesc = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, R.id.roulette_search_desc);
      if (rouletteSearchDesc == null) {
        break missingId;
      }

      id = R.id.roulette_start_container;
      ConstraintLayout rouletteStartContainer = (ConstraintLayout) ViewBindings.findChildViewById(rootView, R.id.roulette_start_container);
      if (rouletteStartContainer == null) {
        break missingId;
      }

      id = R.id.roulette_title;
      BaseTextView rouletteTitle = (BaseTextView) ViewBindings.findChildViewById(rootView, R.id.roulette_title);
      if (rouletteTitle == null) {
        break missingId;
      }

      id = R.id.skip_user_btn;
      BaseTextView skipUserBtn = (BaseTextView) ViewBindings.findChildViewById(rootView, R.id.skip_user_btn);
      if (skipUserBtn == null) {
        break missingId;
      }

      id = R.id.start_on_cam_btn;
      BaseButton startOnCamBtn = (BaseButton) ViewBindings.findChildViewById(rootView, R.id.start_on_cam_btn);
      if (startOnCamBtn == null) {
        break missingId;
      }

      id = R.id.store_overlay;
      FrameLayout storeOverlay = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.store_overlay);
      if (storeOverlay == null) {
        break missingId;
      }

      id = R.id.stub_video_call_rules_popup;
      // findChildViewById no longer finds the stub by this id once it has been inflated and
      // replaced. Binding a tree in which the popup stub was already inflated therefore does not
      // succeed.
      ViewStub stubVideoCallRulesPopup = (ViewStub) ViewBindings.findChildViewById(rootView, R.id.stub_video_call_rules_popup);
      if (stubVideoCallRulesPopup == null) {
        break missingId;
      }

      id = R.id.user_avatar;
      AppCompatImageView userAvatar = (AppCompatImageView) ViewBindings.findChildViewById(rootView, R.id.user_avatar);
      if (userAvatar == null) {
        break missingId;
      }

      id = R.id.match_container;
      // This lookup passes id instead of the constant and relies on the generic return type
      // instead of an explicit cast. The effect is the same: a wrong widget type under
      // match_container still raises ClassCastException at this assignment.
      FrameLayout matchContainer = ViewBindings.findChildViewById(rootView, id);
      if (matchContainer == null) {
        break missingId;
      }

      // root and rootContainer receive the same cast rootView. The argument order mirrors the
      // constructor parameters one for one.
      return new RouletteFragmentBinding((CoordinatorLayout) rootView, acceptUserBtn, backToStartBtn,
          bottomSheetStoreContainer, buyCreditsFromPromoBtn, closeBuyCreditsPromoBtn, coinsAmount,
          needCoinsContainer, needCoinsContainerInner, onCamContainer, rootContainer, otherUserAvatar,
          otherUserName, otherUserPromoAvatar, otherUserPromoDesc, rechargePopup,
          rouletteSearchAnimation, rouletteSearchDesc, rouletteStartContainer, rouletteTitle,
          skipUserBtn, startOnCamBtn, storeOverlay, stubVideoCallRulesPopup, userAvatar,
          matchContainer);
    }
    // getResourceName gives the package:type/entry name of the missing id. For example, when
    // match_container is the first view not found, the message ends in id/match_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
