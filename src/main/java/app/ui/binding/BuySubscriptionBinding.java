/*
 * Gives typed access to the views of the subscription purchase layout. It exposes thirty-two child
 * views plus a FrameLayout root. inflate inflates the layout detached, attaches it to the parent
 * only when asked, then calls bind. bind resolves each child by id in a fixed sequence and stops
 * at the first one it cannot find, throwing a NullPointerException that carries that id's resource
 * name. When every lookup succeeds, bind casts the root to FrameLayout and passes all views
 * positionally to the private constructor. Adding or removing a view means changing the field
 * list, the constructor parameters, the lookup sequence and the constructor call together.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.video18.dating.R;
import com.dalsavel.view.BaseButton;
import com.dalsavel.view.BaseTextView;

/**
 * A view binding class for the layout resource {@code fragment_buy_subscription.xml}.
 */
public final class BuySubscriptionBinding implements ViewBinding {
  /**
   * Top view returned by getRoot. None of the public fields refers to it.
   */
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final BaseButton btnContinue;

  @NonNull
  public final BaseTextView buyPremiumTrialConditions;

  @NonNull
  public final BaseTextView buyPremiumTrialNote;

  @NonNull
  public final LinearLayoutCompat buyPremiumTrialNoteContainer;

  @NonNull
  public final AppCompatImageView closeSubs;

  @NonNull
  public final FrameLayout loadingProgress;

  @NonNull
  public final FrameLayout paymentProcessProgress;

  @NonNull
  public final RelativeLayout screenPopup;

  @NonNull
  public final ScrollView screenPopupScrollContainer;

  @NonNull
  public final BaseTextView showPrivacy;

  @NonNull
  public final BaseTextView showTerms;

  @NonNull
  public final AppCompatImageView subsBg;

  @NonNull
  public final LinearLayoutCompat termsContainer;

  /**
   * trialCard1 through trialCard3, with their Selected, Inner, Price and Title variants, make
   * three parallel sets of five views. bind requires all fifteen; each has its own id.
   */
  @NonNull
  public final FrameLayout trialCard1;

  @NonNull
  public final FrameLayout trialCard1Selected;

  @NonNull
  public final FrameLayout trialCard2;

  @NonNull
  public final FrameLayout trialCard2Selected;

  @NonNull
  public final FrameLayout trialCard3;

  @NonNull
  public final FrameLayout trialCard3Selected;

  /**
   * Resolved separately from the card views it is named after. A layout without it fails bind even
   * when every card view is present.
   */
  @NonNull
  public final LinearLayoutCompat trialCardContainer;

  @NonNull
  public final CardView trialCardInner1;

  @NonNull
  public final CardView trialCardInner2;

  @NonNull
  public final CardView trialCardInner3;

  @NonNull
  public final BaseTextView trialCardPrice1;

  @NonNull
  public final BaseTextView trialCardPrice2;

  @NonNull
  public final BaseTextView trialCardPrice3;

  @NonNull
  public final BaseTextView trialCardTitle1;

  @NonNull
  public final BaseTextView trialCardTitle2;

  @NonNull
  public final BaseTextView trialCardTitle3;

  @NonNull
  public final FrameLayout vipPromoContainer;

  @NonNull
  public final FrameLayout paymentProgress;

  /**
   * Has its own id, separate from screenPopupScrollContainer. Both ScrollViews must be present.
   */
  @NonNull
  public final ScrollView screenPopupScroll;

  /**
   * Arguments are matched by position only. Many neighbours share a type, for example the fifteen
   * trial-card views or the many FrameLayout and BaseTextView parameters. Reordering them here
   * without reordering the call in bind would still compile but would attach views to the wrong
   * fields.
   */
  private BuySubscriptionBinding(@NonNull FrameLayout rootView, @NonNull BaseButton btnContinue,
      @NonNull BaseTextView buyPremiumTrialConditions, @NonNull BaseTextView buyPremiumTrialNote,
      @NonNull LinearLayoutCompat buyPremiumTrialNoteContainer,
      @NonNull AppCompatImageView closeSubs, @NonNull FrameLayout loadingProgress,
      @NonNull FrameLayout paymentProcessProgress, @NonNull RelativeLayout screenPopup,
      @NonNull ScrollView screenPopupScrollContainer, @NonNull BaseTextView showPrivacy,
      @NonNull BaseTextView showTerms, @NonNull AppCompatImageView subsBg,
      @NonNull LinearLayoutCompat termsContainer, @NonNull FrameLayout trialCard1,
      @NonNull FrameLayout trialCard1Selected, @NonNull FrameLayout trialCard2,
      @NonNull FrameLayout trialCard2Selected, @NonNull FrameLayout trialCard3,
      @NonNull FrameLayout trialCard3Selected, @NonNull LinearLayoutCompat trialCardContainer,
      @NonNull CardView trialCardInner1, @NonNull CardView trialCardInner2,
      @NonNull CardView trialCardInner3, @NonNull BaseTextView trialCardPrice1,
      @NonNull BaseTextView trialCardPrice2, @NonNull BaseTextView trialCardPrice3,
      @NonNull BaseTextView trialCardTitle1, @NonNull BaseTextView trialCardTitle2,
      @NonNull BaseTextView trialCardTitle3, @NonNull FrameLayout vipPromoContainer,
      @NonNull FrameLayout paymentProgress, @NonNull ScrollView screenPopupScroll) {
    this.root = rootView;
    this.btnContinue = btnContinue;
    this.buyPremiumTrialConditions = buyPremiumTrialConditions;
    this.buyPremiumTrialNote = buyPremiumTrialNote;
    this.buyPremiumTrialNoteContainer = buyPremiumTrialNoteContainer;
    this.closeSubs = closeSubs;
    this.loadingProgress = loadingProgress;
    this.paymentProcessProgress = paymentProcessProgress;
    this.screenPopup = screenPopup;
    this.screenPopupScrollContainer = screenPopupScrollContainer;
    this.showPrivacy = showPrivacy;
    this.showTerms = showTerms;
    this.subsBg = subsBg;
    this.termsContainer = termsContainer;
    this.trialCard1 = trialCard1;
    this.trialCard1Selected = trialCard1Selected;
    this.trialCard2 = trialCard2;
    this.trialCard2Selected = trialCard2Selected;
    this.trialCard3 = trialCard3;
    this.trialCard3Selected = trialCard3Selected;
    this.trialCardContainer = trialCardContainer;
    this.trialCardInner1 = trialCardInner1;
    this.trialCardInner2 = trialCardInner2;
    this.trialCardInner3 = trialCardInner3;
    this.trialCardPrice1 = trialCardPrice1;
    this.trialCardPrice2 = trialCardPrice2;
    this.trialCardPrice3 = trialCardPrice3;
    this.trialCardTitle1 = trialCardTitle1;
    this.trialCardTitle2 = trialCardTitle2;
    this.trialCardTitle3 = trialCardTitle3;
    this.vipPromoContainer = vipPromoContainer;
    this.paymentProgress = paymentProgress;
    this.screenPopupScroll = screenPopupScroll;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  /**
   * The inflater never attaches, which keeps the root from being added twice when attachToParent
   * is true; addView does it instead. A true flag with a null parent throws NullPointerException.
   */
  @NonNull
  public static BuySubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_buy_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Uses a labelled block so that every failed lookup jumps to one shared error path. The id
   * variable records which lookup was running when it jumped.
   */
  @NonNull
  public static BuySubscriptionBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Every lookup searches below rootView. A view of the wrong class under a listed id throws
      // ClassCastException at the assignment rather than reaching the error path.
      id = R.id.btn_continue;
      BaseButton btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.buy_premium_trial_conditions;
      BaseTextView buyPremiumTrialConditions = ViewBindings.findChildViewById(rootView, id);
      if (buyPremiumTrialConditions == null) {
        break missingId;
      }

      id = R.id.buy_premium_trial_note;
      BaseTextView buyPremiumTrialNote = ViewBindings.findChildViewById(rootView, id);
      if (buyPremiumTrialNote == null) {
        break missingId;
      }

      id = R.id.buy_premium_trial_note_container;
      LinearLayoutCompat buyPremiumTrialNoteContainer = ViewBindings.findChildViewById(rootView, id);
      if (buyPremiumTrialNoteContainer == null) {
        break missingId;
      }

      id = R.id.close_subs;
      AppCompatImageView closeSubs = ViewBindings.findChildViewById(rootView, id);
      if (closeSubs == null) {
        break missingId;
      }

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

      id = R.id.screen_popup;
      RelativeLayout screenPopup = ViewBindings.findChildViewById(rootView, id);
      if (screenPopup == null) {
        break missingId;
      }

      id = R.id.screen_popup_scroll_container;
      ScrollView screenPopupScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (screenPopupScrollContainer == null) {
        break missingId;
      }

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

      id = R.id.subs_bg;
      AppCompatImageView subsBg = ViewBindings.findChildViewById(rootView, id);
      if (subsBg == null) {
        break missingId;
      }

      id = R.id.terms_container;
      LinearLayoutCompat termsContainer = ViewBindings.findChildViewById(rootView, id);
      if (termsContainer == null) {
        break missingId;
      }

      // The six outer card views are resolved in interleaved order: plain card then its Selected
      // view, for card 1, 2 and 3. If both trial_card_2 and trial_card_1_selected are absent,
      // trial_card_1_selected is reported because it is checked first.
      id = R.id.trial_card_1;
      FrameLayout trialCard1 = ViewBindings.findChildViewById(rootView, id);
      if (trialCard1 == null) {
        break missingId;
      }

      id = R.id.trial_card_1_selected;
      FrameLayout trialCard1Selected = ViewBindings.findChildViewById(rootView, id);
      if (trialCard1Selected == null) {
        break missingId;
      }

      id = R.id.trial_card_2;
      FrameLayout trialCard2 = ViewBindings.findChildViewById(rootView, id);
      if (trialCard2 == null) {
        break missingId;
      }

      id = R.id.trial_card_2_selected;
      FrameLayout trialCard2Selected = ViewBindings.findChildViewById(rootView, id);
      if (trialCard2Selected == null) {
        break missingId;
      }

      id = R.id.trial_card_3;
      FrameLayout trialCard3 = ViewBindings.findChildViewById(rootView, id);
      if (trialCard3 == null) {
        break missingId;
      }

      id = R.id.trial_card_3_selected;
      FrameLayout trialCard3Selected = ViewBindings.findChildViewById(rootView, id);
      if (trialCard3Selected == null) {
        break missingId;
      }

      id = R.id.trial_card_container;
      LinearLayoutCompat trialCardContainer = ViewBindings.findChildViewById(rootView, id);
      if (trialCardContainer == null) {
        break missingId;
      }

      // Inner, price and title views are resolved as three blocks of three, one view per card in
      // each block, rather than card by card.
      id = R.id.trial_card_inner_1;
      CardView trialCardInner1 = ViewBindings.findChildViewById(rootView, id);
      if (trialCardInner1 == null) {
        break missingId;
      }

      id = R.id.trial_card_inner_2;
      CardView trialCardInner2 = ViewBindings.findChildViewById(rootView, id);
      if (trialCardInner2 == null) {
        break missingId;
      }

      id = R.id.trial_card_inner_3;
      CardView trialCardInner3 = ViewBindings.findChildViewById(rootView, id);
      if (trialCardInner3 == null) {
        break missingId;
      }

      id = R.id.trial_card_price_1;
      BaseTextView trialCardPrice1 = ViewBindings.findChildViewById(rootView, id);
      if (trialCardPrice1 == null) {
        break missingId;
      }

      id = R.id.trial_card_price_2;
      BaseTextView trialCardPrice2 = ViewBindings.findChildViewById(rootView, id);
      if (trialCardPrice2 == null) {
        break missingId;
      }

      id = R.id.trial_card_price_3;
      BaseTextView trialCardPrice3 = ViewBindings.findChildViewById(rootView, id);
      if (trialCardPrice3 == null) {
        break missingId;
      }

      id = R.id.trial_card_title_1;
      BaseTextView trialCardTitle1 = ViewBindings.findChildViewById(rootView, id);
      if (trialCardTitle1 == null) {
        break missingId;
      }

      id = R.id.trial_card_title_2;
      BaseTextView trialCardTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (trialCardTitle2 == null) {
        break missingId;
      }

      id = R.id.trial_card_title_3;
      BaseTextView trialCardTitle3 = ViewBindings.findChildViewById(rootView, id);
      if (trialCardTitle3 == null) {
        break missingId;
      }

      id = R.id.vip_promo_container;
      FrameLayout vipPromoContainer = ViewBindings.findChildViewById(rootView, id);
      if (vipPromoContainer == null) {
        break missingId;
      }

      // Resolved near the end, so a layout lacking both this and btn_continue reports
      // btn_continue, which is checked first.
      id = R.id.payment_progress;
      FrameLayout paymentProgress = ViewBindings.findChildViewById(rootView, id);
      if (paymentProgress == null) {
        break missingId;
      }

      // Last lookup. Reaching the return below means all thirty-two children were found.
      id = R.id.screen_popup_scroll;
      ScrollView screenPopupScroll = ViewBindings.findChildViewById(rootView, id);
      if (screenPopupScroll == null) {
        break missingId;
      }

      // The FrameLayout cast throws ClassCastException when the root has another class. The
      // argument order must mirror the constructor's parameter order exactly.
      return new BuySubscriptionBinding((FrameLayout) rootView, btnContinue,
          buyPremiumTrialConditions, buyPremiumTrialNote, buyPremiumTrialNoteContainer, closeSubs,
          loadingProgress, paymentProcessProgress, screenPopup, screenPopupScrollContainer,
          showPrivacy, showTerms, subsBg, termsContainer, trialCard1, trialCard1Selected,
          trialCard2, trialCard2Selected, trialCard3, trialCard3Selected, trialCardContainer,
          trialCardInner1, trialCardInner2, trialCardInner3, trialCardPrice1, trialCardPrice2,
          trialCardPrice3, trialCardTitle1, trialCardTitle2, trialCardTitle3, vipPromoContainer,
          paymentProgress, screenPopupScroll);
    }
    // Runs only after a break. getResourceName converts the recorded id into "package:id/name" for
    // the message, for example "<package>:id/subs_bg" when subs_bg is the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
