/*
 * Collects the views of the bottom subscription-purchase layout into one object, so callers reach
 * them as typed fields instead of repeating id lookups. An instance comes from inflate, which
 * builds the layout and passes its root to bind, or from bind called directly on a view tree that
 * already exists. bind looks up the ids in a fixed order and creates the instance only when every
 * one of them is found. Otherwise it throws and names the first id that was absent. The references
 * are final and set once, so they always point at the views that were present when bind ran.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.video18.dating.R;
import com.dalsavel.view.BaseButton;
import com.dalsavel.view.BaseTextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class BuySubscriptionBottomBinding implements ViewBinding {
  /**
   * Private and returned through getRoot to satisfy ViewBinding. bind casts the bound view to
   * ConstraintLayout only after all child lookups succeed, so a root of another type fails with
   * ClassCastException at that point.
   */
  private final ConstraintLayout rootView;

  /**
   * Each public field holds a view that bind found. Every one is required, so none of them is null
   * on a constructed instance.
   */
  public final CardView backContainer;

  public final BaseButton btnContinue;

  public final BaseTextView buyPremiumDesc;

  public final BaseTextView buyPremiumTrialConditions;

  public final BaseTextView buyPremiumTrialNote;

  public final LinearLayoutCompat buyPremiumTrialNoteContainer;

  public final AppCompatImageView closeSubs;

  public final FrameLayout paymentProcessProgress;

  public final ScrollView screenPopupScrollContainer;

  public final BaseTextView showPrivacy;

  public final BaseTextView showTerms;

  public final LinearLayoutCompat termsContainer;

  public final FrameLayout vipPromoContainer;

  /**
   * Stores the references without checks. Its only caller is bind, which reaches this call only
   * after each lookup has returned a non-null view.
   */
  private BuySubscriptionBottomBinding(ConstraintLayout rootView,
      CardView backContainer, BaseButton btnContinue,
      BaseTextView buyPremiumDesc, BaseTextView buyPremiumTrialConditions,
      BaseTextView buyPremiumTrialNote,
      LinearLayoutCompat buyPremiumTrialNoteContainer,
      AppCompatImageView closeSubs, FrameLayout paymentProcessProgress,
      ScrollView screenPopupScrollContainer, BaseTextView showPrivacy,
      BaseTextView showTerms, LinearLayoutCompat termsContainer,
      FrameLayout vipPromoContainer) {
    this.rootView = rootView;
    this.backContainer = backContainer;
    this.btnContinue = btnContinue;
    this.buyPremiumDesc = buyPremiumDesc;
    this.buyPremiumTrialConditions = buyPremiumTrialConditions;
    this.buyPremiumTrialNote = buyPremiumTrialNote;
    this.buyPremiumTrialNoteContainer = buyPremiumTrialNoteContainer;
    this.closeSubs = closeSubs;
    this.paymentProcessProgress = paymentProcessProgress;
    this.screenPopupScrollContainer = screenPopupScrollContainer;
    this.showPrivacy = showPrivacy;
    this.showTerms = showTerms;
    this.termsContainer = termsContainer;
    this.vipPromoContainer = vipPromoContainer;
  }

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with attachToRoot false, so the parent supplies layout parameters but inflate still
   * returns the layout's own root. The method then adds that root itself when asked, and bind
   * always receives the real root rather than the parent. If attachToParent is true and parent is
   * null, addView throws NullPointerException.
   */
  public static BuySubscriptionBottomBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_buy_subscription_bottom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any view whose descendants carry all the required ids. The lookups run in field
   * order, and the first failure stops the rest.
   */
  public static BuySubscriptionBottomBinding bind(View rootView) {
    // Each lookup leaves the block with the id of the first missing view.
    int id;
    // The labeled block lets every failed lookup share one throw, because each break jumps past
    // the return straight to the exception. For example, if back_container and btn_continue
    // resolve but buy_premium_desc does not, id still holds R.id.buy_premium_desc at the break,
    // and the message ends with a name such as <package>:id/buy_premium_desc.
    missingId: {
      id = R.id.back_container;
      // findChildViewById searches the root's descendants. The cast throws ClassCastException when
      // the id belongs to a view of another class, so a widget type changed in the layout must be
      // changed here too.
      CardView backContainer = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (backContainer == null) {
        break missingId;
      }

      id = R.id.btn_continue;
      BaseButton btnContinue = (BaseButton) ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.buy_premium_desc;
      BaseTextView buyPremiumDesc = (BaseTextView) ViewBindings.findChildViewById(rootView, id);
      if (buyPremiumDesc == null) {
        break missingId;
      }

      id = R.id.buy_premium_trial_conditions;
      BaseTextView buyPremiumTrialConditions = (BaseTextView) ViewBindings.findChildViewById(rootView, id);
      if (buyPremiumTrialConditions == null) {
        break missingId;
      }

      id = R.id.buy_premium_trial_note;
      BaseTextView buyPremiumTrialNote = (BaseTextView) ViewBindings.findChildViewById(rootView, id);
      if (buyPremiumTrialNote == null) {
        break missingId;
      }

      id = R.id.buy_premium_trial_note_container;
      LinearLayoutCompat buyPremiumTrialNoteContainer = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (buyPremiumTrialNoteContainer == null) {
        break missingId;
      }

      id = R.id.close_subs;
      AppCompatImageView closeSubs = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (closeSubs == null) {
        break missingId;
      }

      id = R.id.payment_process_progress;
      FrameLayout paymentProcessProgress = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (paymentProcessProgress == null) {
        break missingId;
      }

      id = R.id.screen_popup_scroll_container;
      ScrollView screenPopupScrollContainer = (ScrollView) ViewBindings.findChildViewById(rootView, id);
      if (screenPopupScrollContainer == null) {
        break missingId;
      }

      id = R.id.show_privacy;
      BaseTextView showPrivacy = (BaseTextView) ViewBindings.findChildViewById(rootView, id);
      if (showPrivacy == null) {
        break missingId;
      }

      id = R.id.show_terms;
      BaseTextView showTerms = (BaseTextView) ViewBindings.findChildViewById(rootView, id);
      if (showTerms == null) {
        break missingId;
      }

      id = R.id.terms_container;
      LinearLayoutCompat termsContainer = (LinearLayoutCompat) ViewBindings.findChildViewById(rootView, id);
      if (termsContainer == null) {
        break missingId;
      }

      id = R.id.vip_promo_container;
      FrameLayout vipPromoContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (vipPromoContainer == null) {
        break missingId;
      }

      // Reached only when all lookups returned a view. Casting the root here, last, means a
      // missing child is reported before a wrong root type.
      return new BuySubscriptionBottomBinding((ConstraintLayout) rootView, backContainer,
          btnContinue, buyPremiumDesc, buyPremiumTrialConditions, buyPremiumTrialNote,
          buyPremiumTrialNoteContainer, closeSubs, paymentProcessProgress, screenPopupScrollContainer,
          showPrivacy, showTerms, termsContainer, vipPromoContainer);
    }
    // Reachable only through a break. getResourceName turns the numeric id into its
    // package:type/name form so the message shows which view is missing.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
