/*
 * Shows a three-card subscription offer (month, week or weekly trial, six months) and starts the
 * purchase of the chosen plan. onResume runs loadPlans, which polls BillingManager until all four
 * products and the billing client are ready. It then builds a list of label strings for each card,
 * draws the cards, preselects the week card and wires the card clicks. Card taps change
 * selectedProduct and redraw the labels. Continue goes through a readiness check to
 * onSubscribeClick, which hands the product and a SubscribeCallback to the activity-scoped
 * BillingViewModel. The static ShopAnalytics.isTrial flag decides which week product, labels and
 * analytics events are used.
 */
package app.offers;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.ui.activity.UserHomeActivity;

import app.ui.binding.BuySubscriptionBinding;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;
import analytics.ShopAnalytics;

import java.util.ArrayList;

import app.billing.BillingManager;
import app.billing.PriceFormatter;
import app.billing2.BillingViewModel;
import app.core.LinkClickHelper;
import app.ftf.BindingFragment;

import org.json.JSONObject;

import app.videocall.VideoCallViewModel;

public class SubscriptionFragment extends BindingFragment<BuySubscriptionBinding> {
    /**
     * Product that Continue will buy. It stays null until loadPlans picks the default, and once it
     * is set loadPlans stops rebuilding the cards. The card handlers compare against it by
     * reference to ignore taps on the card that is already selected.
     */
    private com.android.billingclient.api.ProductDetails selectedProduct;
    private VideoCallViewModel videoCallViewModel;
    private BillingViewModel billingViewModel;
    /**
     * Set in onViewCreated and run only through onContinueClick, so every purchase start passes
     * the isReady() check there.
     */
    private View.OnClickListener subscribeClickListener;

    /**
     * Sets window options for the base class before any view exists: full-bleed layout, both bar
     * colors 0 and light bar styling off.
     */
    public SubscriptionFragment() {
        this.fullBleed = true;
        this.statusBarColor = 0;
        this.navBarColor = 0;
        this.lightStatusBar = false;
        this.lightNavBar = false;
    }

    /**
     * Two-line price label: the price in bold (style 1 is Typeface.BOLD) above its period, both
     * sized to 10 dp. For example, "$4.99" and "/week" give "$4.99\n/week".
     */
    private CharSequence buildPriceLabel(String price, String period) {
        SpannableString priceSpan = new SpannableString(price);
        priceSpan.setSpan(new AbsoluteSizeSpan(ChocoApplication.getInstance().dpToPx(10)), 0, price.length(), 18);
        priceSpan.setSpan(new StyleSpan(1), 0, price.length(), 0);
        SpannableString periodSpan = new SpannableString(period);
        periodSpan.setSpan(new AbsoluteSizeSpan(ChocoApplication.getInstance().dpToPx(10)), 0, period.length(), 18);
        return TextUtils.concat(priceSpan, "\n", periodSpan);
    }

    /**
     * Card title of up to four parts. The title is 24 dp and the subtitle 20 dp, both bold and in
     * titleColor. Only when the note is non-empty does a spacer line follow, then the note at 10
     * dp in noteColor. With an empty note, as the trial week card gets, the label is just title,
     * newline, subtitle.
     */
    private CharSequence buildPlanLabel(String title, String subtitle, String note, int titleColor, int noteColor) {
        SpannableString titleSpan = new SpannableString(title);
        titleSpan.setSpan(new AbsoluteSizeSpan(ChocoApplication.getInstance().dpToPx(24)), 0, title.length(), 18);
        titleSpan.setSpan(new ForegroundColorSpan(titleColor), 0, title.length(), 0);
        titleSpan.setSpan(new StyleSpan(1), 0, title.length(), 0);
        SpannableString subtitleSpan = new SpannableString(subtitle);
        subtitleSpan.setSpan(new AbsoluteSizeSpan(ChocoApplication.getInstance().dpToPx(20)), 0, subtitle.length(), 18);
        subtitleSpan.setSpan(new ForegroundColorSpan(titleColor), 0, subtitle.length(), 0);
        subtitleSpan.setSpan(new StyleSpan(1), 0, subtitle.length(), 0);
        SpannableString spacerSpan = new SpannableString("\n ");
        // Only the space after the line break is sized, to 18 dp, so this line's height sets the
        // gap between subtitle and note.
        spacerSpan.setSpan(new AbsoluteSizeSpan(ChocoApplication.getInstance().dpToPx(18)), 1, 2, 18);
        SpannableString noteSpan = new SpannableString(note);
        if (!TextUtils.isEmpty(note)) {
            noteSpan.setSpan(new AbsoluteSizeSpan(ChocoApplication.getInstance().dpToPx(10)), 0, note.length(), 18);
            noteSpan.setSpan(new ForegroundColorSpan(noteColor), 0, note.length(), 0);
        }
        return TextUtils.concat(titleSpan, "\n", subtitleSpan, TextUtils.isEmpty(note) ? "" : spacerSpan, TextUtils.isEmpty(note) ? "" : noteSpan);
    }

    /**
     * Logs which plan is being bought, shows the payment progress overlay, then starts the
     * purchase through BillingViewModel. The callback hides the overlay again on either result.
     */
    private void onSubscribeClick(View view) {
        SubscribeCallback callback = new SubscribeCallback(this);
        // Recomputed here because isTrial may have been cleared by loadPlans after the screen was
        // first shown.
        ShopAnalytics.subTrialVersion = ShopAnalytics.isTrial ? "sub_trial" : "sub_without_trial";
        String productId = this.selectedProduct.getProductId();
        // The trial ID is tested first, so an ID that contains both the trial string and the plain
        // week string is logged as a trial. An ID matching none of the four logs nothing but still
        // goes on to the purchase.
        if (productId.contains(getString(R.string.vip_subs_week_with_7_day_trial))) {
            ShopAnalytics.logSubscriptionEvent(AnalyticsEvent.SUB_TRY_7_DAYS_TRIAL);
        } else if (productId.contains(getString(R.string.vip_subs_week))) {
            ShopAnalytics.logSubscriptionEvent(AnalyticsEvent.SUB_TRY_1_WEEK);
        } else if (productId.contains(getString(R.string.vip_subs_month))) {
            ShopAnalytics.logSubscriptionEvent(AnalyticsEvent.SUB_TRY_1_MONTH);
        } else if (productId.contains(getString(R.string.vip_subs_6_months))) {
            ShopAnalytics.logSubscriptionEvent(AnalyticsEvent.SUB_TRY_6_MONTH);
        }
        ((BuySubscriptionBinding)binding).paymentProgress.setVisibility(View.VISIBLE);
        com.android.billingclient.api.ProductDetails product = this.selectedProduct;
        if (product != null) {
            this.billingViewModel.startSubscriptionPurchase(product, callback);
        }
    }

    /**
     * Acts only when isReady() is true; it then runs the subscribe listener and afterwards calls
     * setReadyState(false).
     */
    private void onContinueClick(View view) {
        if (isReady()) {
            this.subscribeClickListener.onClick(view);
            setReadyState(false);
        }
    }

    // Swallows clicks so they do not reach the views below the overlay.
    private static void onPaymentProgressClick(View view) {
    }

    /**
     * Empty like onPaymentProgressClick; attaching it makes the loading overlay take taps while
     * plans are being fetched.
     */
    private static void onLoadingProgressClick(View view) {
    }

    /**
     * Logs the close event, choosing the trial or non-trial variant and passing fromScreen, then
     * leaves through the activity's back press.
     */
    private void onCloseClick(View view) {
        analytics.AnalyticsTracker.logEventFrom(ShopAnalytics.isTrial ? analytics.AnalyticsEvent.SUB_TRIAL_CLOSE : analytics.AnalyticsEvent.SUB_WITHOUT_TRIAL_CLOSE, ShopAnalytics.fromScreen);
        getActivity().onBackPressed();
    }

    /**
     * Month card tap, using plans index 0. It returns early if the month product is already
     * selected. Otherwise it moves the marker to card 1, redraws all three labels so only card 1's
     * title gets the selected color, and shows the month footer note (index 5).
     */
    private void onMonthPlanClick(com.android.billingclient.api.ProductDetails product, ArrayList<ArrayList<String>> plans, View view) {
        com.android.billingclient.api.ProductDetails skuDetails = this.selectedProduct;
        if (skuDetails == product) {
            return;
        }
        resetPlanSelection(((BuySubscriptionBinding)binding).trialCard1Selected);
        this.selectedProduct = product;
        updatePlanViews(plans, ((BuySubscriptionBinding)binding).trialCard1Selected);
        ((BuySubscriptionBinding)binding).buyPremiumTrialNote.setText(plans.get(0).get(5));
        ShopAnalytics.logSubscriptionEvent(analytics.AnalyticsEvent.SUB_SELECT_1_MONTH);
    }

    /**
     * Same steps as onMonthPlanClick for card 3 and plans index 2.
     */
    private void onSixMonthPlanClick(com.android.billingclient.api.ProductDetails product, ArrayList<ArrayList<String>> plans, View view) {
        com.android.billingclient.api.ProductDetails skuDetails = this.selectedProduct;
        if (skuDetails == product) {
            return;
        }
        resetPlanSelection(((BuySubscriptionBinding)binding).trialCard3Selected);
        this.selectedProduct = product;
        updatePlanViews(plans, ((BuySubscriptionBinding)binding).trialCard3Selected);
        ((BuySubscriptionBinding)binding).buyPremiumTrialNote.setText(plans.get(2).get(5));
        ShopAnalytics.logSubscriptionEvent(analytics.AnalyticsEvent.SUB_SELECT_6_MONTH);
    }

    /**
     * Week card tap, card 2 and plans index 1. The product passed in is loadPlans' default pack,
     * either the trial week or the plain week. Right after loadPlans the first tap here therefore
     * returns early, because selectedProduct already holds that product. The event logged follows
     * isTrial.
     */
    private void onWeekPlanClick(com.android.billingclient.api.ProductDetails product, ArrayList<ArrayList<String>> plans, View view) {
        com.android.billingclient.api.ProductDetails skuDetails = this.selectedProduct;
        if (skuDetails == product) {
            return;
        }
        resetPlanSelection(((BuySubscriptionBinding)binding).trialCard2Selected);
        this.selectedProduct = product;
        updatePlanViews(plans, ((BuySubscriptionBinding)binding).trialCard2Selected);
        ((BuySubscriptionBinding)binding).buyPremiumTrialNote.setText(plans.get(1).get(5));
        ShopAnalytics.logSubscriptionEvent(ShopAnalytics.isTrial ? analytics.AnalyticsEvent.SUB_SELECT_7_DAYS_TRIAL : analytics.AnalyticsEvent.SUB_SELECT_1_WEEK);
    }

    /**
     * Hides all three selection markers (visibility 8 is View.GONE) and shows the given one (0 is
     * View.VISIBLE), so exactly one marker is left visible for any of the three markers passed in.
     */
    private void resetPlanSelection(View selectedView) {
        ((BuySubscriptionBinding)binding).trialCard1Selected.setVisibility(8);
        ((BuySubscriptionBinding)binding).trialCard2Selected.setVisibility(8);
        ((BuySubscriptionBinding)binding).trialCard3Selected.setVisibility(8);
        selectedView.setVisibility(0);
    }

    /**
     * Redraws all three cards from plans, which loadPlans builds in the order month, week, six
     * months. Each entry is a six-string list: 0 title, 1 subtitle, 2 note, 3 price, 4 period, 5
     * footer note. The title of the card whose marker is selectedView uses color -1 and the others
     * -5131855. Notes always use -5131855.
     */
    private void updatePlanViews(ArrayList<ArrayList<String>> plans, View selectedView) {
        TextView titleOne = ((BuySubscriptionBinding)binding).trialCardTitle1;
        ArrayList<ArrayList<String>> planList = plans;
        titleOne.setText(buildPlanLabel(plans.get(0).get(0), planList.get(0).get(1), planList.get(0).get(2), ((BuySubscriptionBinding)binding).trialCard1Selected == selectedView ? -1 : -5131855, -5131855));
        ((BuySubscriptionBinding)binding).trialCardTitle2.setText(buildPlanLabel(planList.get(1).get(0), planList.get(1).get(1), planList.get(1).get(2), ((BuySubscriptionBinding)binding).trialCard2Selected == selectedView ? -1 : -5131855, -5131855));
        ((BuySubscriptionBinding)binding).trialCardTitle3.setText(buildPlanLabel(planList.get(2).get(0), planList.get(2).get(1), planList.get(2).get(2), ((BuySubscriptionBinding)binding).trialCard3Selected == selectedView ? -1 : -5131855, -5131855));
        ((BuySubscriptionBinding)binding).trialCardPrice1.setText(buildPriceLabel(planList.get(0).get(3), planList.get(0).get(4)));
        ((BuySubscriptionBinding)binding).trialCardPrice2.setText(buildPriceLabel(planList.get(1).get(3), planList.get(1).get(4)));
        ((BuySubscriptionBinding)binding).trialCardPrice3.setText(buildPriceLabel(planList.get(2).get(3), planList.get(2).get(4)));
    }

    @Override
    public View onCreateView(LayoutInflater i, ViewGroup p, Bundle s) {
        super.onCreateView(i, p, s);
        JSONObject jsonObject = ChocoApplication.constantDictionary;
        // isTrial is overwritten only when the key exists; otherwise it keeps its earlier static
        // value.
        if (jsonObject != null && jsonObject.has("use_trial")) {
            ShopAnalytics.isTrial = ChocoApplication.constantDictionary.optBoolean("use_trial");
        }
        // Resets these shared static ShopAnalytics values each time the view is created.
        ShopAnalytics.isBottom = false;
        ShopAnalytics.counter = 0;
        // Scoped to the activity, so this is the same BillingViewModel instance that other
        // fragments of that activity get.
        BillingViewModel model = (BillingViewModel) new ViewModelProvider(getActivity()).get(BillingViewModel.class);
        this.billingViewModel = model;
        // Observation turned on here is turned off in onDestroy(). Both calls must stay paired.
        model.setObserving(true, true);
        // Also activity-scoped; in this class it is used only by shouldShowMenu.
        this.videoCallViewModel = (VideoCallViewModel) new ViewModelProvider(getActivity()).get(VideoCallViewModel.class);
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.billingViewModel.setObserving(false, false);
    }

    @Override
    public BuySubscriptionBinding createBinding(LayoutInflater i, ViewGroup p) {
        return BuySubscriptionBinding.inflate(i, p, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but loadPlans does nothing once selectedProduct is set, so
        // returning to the screen keeps the chosen plan and the cards already built.
        loadPlans();
    }

    @Override
    public void onSaveInstanceState(Bundle s) {
        super.onSaveInstanceState(s);
    }

    /**
     * Puts a VipPromoFragment into the promo container, replacing whatever that container held.
     * commitAllowingStateLoss lets this run after state has been saved instead of throwing.
     */
    private void showPromoFragment() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.vip_promo_container, new VipPromoFragment(), VipPromoFragment.class.getCanonicalName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Runs from onResume() and then re-posts itself every 200 ms until all four products, a connected
     * billing client and the loaded subscriptions are present. The selectedProduct null check
     * stops it rebuilding once a plan has been chosen, and isAdded() stops it touching views of a
     * fragment that is no longer attached.
     */
    private void loadPlans() {
        // Title shown on the week card when trial is off.
        String singleUnit = "1";
        if (UserHomeActivity.getInstance() != null && isAdded() && this.selectedProduct == null) {

                // Looked up by the same string resources that onSubscribeClick matches product IDs
                // against.
                com.android.billingclient.api.ProductDetails month = BillingManager.productDetails.get(ChocoApplication.getInstance().getString(R.string.vip_subs_month));
                com.android.billingclient.api.ProductDetails sixMonth = BillingManager.productDetails.get(ChocoApplication.getInstance().getString(R.string.vip_subs_6_months));
                com.android.billingclient.api.ProductDetails week = BillingManager.productDetails.get(ChocoApplication.getInstance().getString(R.string.vip_subs_week));
                com.android.billingclient.api.ProductDetails weekWithDay = BillingManager.productDetails.get(ChocoApplication.getInstance().getString(R.string.vip_subs_week_with_7_day_trial));
                // Products or billing not ready yet: show the loader and retry shortly.
                if (month == null || sixMonth == null || week == null || weekWithDay == null || BillingManager.billingClient == null || !BillingManager.billingClient.isReady() || !BillingManager.subsLoaded) {
                    ((BuySubscriptionBinding)binding).loadingProgress.setVisibility(View.VISIBLE);
                    // Each 200 ms attempt collects the SKU IDs again and asks BillingManager to
                    // connect, so the connection is retried along with the product lookup.
                    BillingManager.collectSkuIds();
                    ChocoApplication.mainHandler.postDelayed(this::loadPlans, 200L);
                    BillingManager.connect(ChocoApplication.getInstance());
                    return;
                }
            ((BuySubscriptionBinding)binding).loadingProgress.setVisibility(View.GONE);
            ((BuySubscriptionBinding)binding).trialCardContainer.setVisibility(View.VISIBLE);
            // All products are ready at this point, and the loader has been swapped for the card
            // container.
            try {
                ((BuySubscriptionBinding)binding).buyPremiumTrialConditions.setText(getString(R.string.str_buy_vip_google_desc, PriceFormatter.formatProductPrice(weekWithDay), PriceFormatter.formatProductPrice(week), PriceFormatter.formatProductPrice(month), PriceFormatter.formatProductPrice(sixMonth)));
                String subsNotes = ChocoApplication.getInstance().getString(R.string.str_buy_subs_notes);
                // A zero price for the trial pack is treated as unusable: the event is logged and
                // isTrial is cleared. From here on that picks the plain week product, labels and
                // analytics variant.
                if (BillingManager.getPriceMicros(weekWithDay) == 0) {
                    analytics.AnalyticsTracker.logEvent(analytics.AnalyticsEvent.UNABLE_TO_GET_PRICE_FOR_TRIAL_PACK);
                    ShopAnalytics.isTrial = false;
                }
                ShopAnalytics.subTrialVersion = ShopAnalytics.isTrial ? "sub_trial" : "sub_without_trial";
                // Product for card 2: weekWithDay when trial is on, otherwise week.
                com.android.billingclient.api.ProductDetails defaultPack = ShopAnalytics.isTrial ? weekWithDay : week;
                if (this.selectedProduct == null) {
                    this.selectedProduct = defaultPack;
                }
                // Each entry holds the six strings that updatePlanViews and the click handlers
                // read by index. Adding or reordering fields means changing those indexes too.
                ArrayList<ArrayList<String>> plans = new ArrayList<>();
                ArrayList<String> monthPlan = new ArrayList<>();
                monthPlan.add("1");
                monthPlan.add(getString(R.string.str_buy_subscribe_month));
                // Note line for the month card: formatPricePerUnit gets 4 with the month product,
                // labelled with the lowercase week string.
                monthPlan.add(getString(R.string.str_buy_subscribe_price_per, PriceFormatter.formatPricePerUnit(4, month), getString(R.string.str_buy_subscibe_week).toLowerCase()));
                monthPlan.add(PriceFormatter.formatProductPrice(month));
                monthPlan.add(getString(R.string.str_buy_subscribe_price_per_month));
                monthPlan.add(subsNotes);
                plans.add(monthPlan);
                ArrayList<String> weekPlan = new ArrayList<>();
                // Trial mode shows "7" with the try-for-free text; otherwise the card shows "1"
                // with the week text.
                weekPlan.add(ShopAnalytics.isTrial ? "7" : singleUnit);
                weekPlan.add(getString(ShopAnalytics.isTrial ? R.string.str_buy_trial_try_for_free : R.string.str_buy_subscibe_week));
                // Empty in trial mode, which makes buildPlanLabel drop the spacer and note,
                // leaving a two-line title.
                weekPlan.add(ShopAnalytics.isTrial ? "" : getString(R.string.str_buy_subscribe_price_per, PriceFormatter.formatPricePerUnit(7, week), getString(R.string.str_buy_subscribe_day).toLowerCase()));
                // In trial mode the price line is a zero amount formatted in defaultPack's
                // currency, and the period line below carries defaultPack's formatted price.
                weekPlan.add(ShopAnalytics.isTrial ? getString(R.string.str_buy_subscribe_trial_initial_price, PriceFormatter.formatPrice(BillingManager.getCurrencyCode(defaultPack), Float.valueOf(0.0F))) : PriceFormatter.formatProductPrice(week));
                weekPlan.add(ShopAnalytics.isTrial ? getString(R.string.str_buy_subscribe_price_per_week_trial, PriceFormatter.formatProductPrice(defaultPack)) : getString(R.string.str_buy_subscribe_price_per_week));
                weekPlan.add(ShopAnalytics.isTrial ? ChocoApplication.getInstance().getString(R.string.str_buy_trial_notes, PriceFormatter.formatPricePerUnit(1, weekWithDay)) : subsNotes);
                plans.add(weekPlan);
                ArrayList<String> sixMonthPlan = new ArrayList<>();
                sixMonthPlan.add("6");
                sixMonthPlan.add(getString(R.string.str_buy_subscribe_months));
                // Note line for the six-month card: 24 is passed with the six-month product and
                // the same week label.
                sixMonthPlan.add(getString(R.string.str_buy_subscribe_price_per, PriceFormatter.formatPricePerUnit(24, sixMonth), getString(R.string.str_buy_subscibe_week).toLowerCase()));
                sixMonthPlan.add(PriceFormatter.formatProductPrice(sixMonth));
                sixMonthPlan.add(getString(R.string.str_buy_subscribe_price_per_half_year));
                sixMonthPlan.add(subsNotes);
                plans.add(sixMonthPlan);
                // The first render marks card 2, matching selectedProduct = defaultPack above.
                // Each card listener then captures its own product and this same plans list.
                updatePlanViews(plans, ((BuySubscriptionBinding)binding).trialCard2Selected);
                ((BuySubscriptionBinding)binding).buyPremiumTrialNote.setText(plans.get(1).get(5));
                ((BuySubscriptionBinding)binding).trialCard1.setOnClickListener(view -> onMonthPlanClick(month, plans, view));
                ((BuySubscriptionBinding)binding).trialCard2.setOnClickListener(view -> onWeekPlanClick(defaultPack, plans, view));
                ((BuySubscriptionBinding)binding).trialCard3.setOnClickListener(view -> onSixMonthPlanClick(sixMonth, plans, view));
                // Continue is enabled and made fully opaque only after a default product exists.
                setReadyStateDelayed(false, 300);
                ((BuySubscriptionBinding)binding).btnContinue.setEnabled(true);
                ((BuySubscriptionBinding)binding).btnContinue.setAlpha(1.0f);
            } catch (Exception e) {
                // A failure while formatting or building is printed and the rest of the block is
                // skipped. The loader is already hidden and no retry is scheduled.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onViewCreated(View p, Bundle s) {
        super.onViewCreated(p, s);
        try {
            // Hides the activity's action bar and soft keyboard. Failures here are ignored so they
            // cannot stop the view setup.
            if (UserHomeActivity.getInstance() != null && UserHomeActivity.getInstance().getSupportActionBar() != null) {
                UserHomeActivity.getInstance().getSupportActionBar().hide();
            }
            ChocoApplication.hideSoftInput(UserHomeActivity.getInstance(), 0);
        } catch (Exception ignored) {
        }
        // Stored rather than set on the button, so taps reach onSubscribeClick only through
        // onContinueClick.
        this.subscribeClickListener = view -> onSubscribeClick(view);
        ((BuySubscriptionBinding)binding).btnContinue.setOnClickListener(view -> onContinueClick(view));
        // Runs after a layout pass, when measured heights such as the note container's are
        // available, and then removes itself so the sizing happens once.
        binding.getRoot().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    try {
                        ViewGroup.LayoutParams layoutParams = ((BuySubscriptionBinding)binding).screenPopup.getLayoutParams();
                        int height = ChocoApplication.displayMetrics.heightPixels + ((BuySubscriptionBinding)binding).buyPremiumTrialNoteContainer.getHeight();
                        int bottomInset = UserHomeActivity.bottomInset;
                        // Popup height is screen height plus note container height, minus twice
                        // bottomInset, or minus 50 dp when there is no inset. Example: 2000 + 300
                        // with bottomInset 60 gives 2300 - 120 = 2180. The close button's top
                        // margin is topInset plus 6 dp.
                        layoutParams.height = height - (bottomInset > 0 ? bottomInset * 2 : ChocoApplication.getInstance().dpToPx(50));
                        ((ViewGroup.MarginLayoutParams) ((BuySubscriptionBinding)binding).closeSubs.getLayoutParams()).topMargin = UserHomeActivity.topInset + ChocoApplication.getInstance().dpToPx(6);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Throwable throwable) {
                    // Reached only by throwables the inner catch does not take. It repeats the
                    // card sizing and listener removal below and then rethrows, so those steps
                    // happen however the popup sizing ends.
                    int cardWidth = ((ChocoApplication.displayMetrics.widthPixels - (ChocoApplication.getInstance().dpToPx(12) * 2)) - (ChocoApplication.getInstance().dpToPx(7) * 2)) / 3;
                    int cardHeight = (int) (cardWidth * 1.32) + ChocoApplication.getInstance().dpToPx(32);
                    ((BuySubscriptionBinding)binding).trialCard1.getLayoutParams().height = cardHeight;
                    ((BuySubscriptionBinding)binding).trialCard1.getLayoutParams().width = cardWidth;
                    ((BuySubscriptionBinding)binding).trialCard2.getLayoutParams().height = cardHeight;
                    ((BuySubscriptionBinding)binding).trialCard2.getLayoutParams().width = cardWidth;
                    ((BuySubscriptionBinding)binding).trialCard3.getLayoutParams().height = cardHeight;
                    ((BuySubscriptionBinding)binding).trialCard3.getLayoutParams().width = cardWidth;
                    resetPlanSelection(((BuySubscriptionBinding)binding).trialCard2Selected);
                    ((BuySubscriptionBinding)binding).screenPopupScroll.requestLayout();
                    ((BuySubscriptionBinding)binding).screenPopupScroll.setVisibility(View.VISIBLE);
                    if (rootView != null) {
                        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    throw throwable;
                }
                // Three equal cards fit across the width, after 12 dp on each side and 7 dp twice
                // between them. Height is width × 1.32 plus 32 dp. Example: width 1080 with
                // dpToPx(12)=36, dpToPx(7)=21 and dpToPx(32)=96 gives (1080-72-42)/3 = 322 wide
                // and (int)425.04 + 96 = 521 tall.
                int cardWidth = ((ChocoApplication.displayMetrics.widthPixels - (ChocoApplication.getInstance().dpToPx(12) * 2)) - (ChocoApplication.getInstance().dpToPx(7) * 2)) / 3;
                int cardHeight = (int) (cardWidth * 1.32) + ChocoApplication.getInstance().dpToPx(32);
                ((BuySubscriptionBinding)binding).trialCard1.getLayoutParams().height = cardHeight;
                ((BuySubscriptionBinding)binding).trialCard1.getLayoutParams().width = cardWidth;
                ((BuySubscriptionBinding)binding).trialCard2.getLayoutParams().height = cardHeight;
                ((BuySubscriptionBinding)binding).trialCard2.getLayoutParams().width = cardWidth;
                ((BuySubscriptionBinding)binding).trialCard3.getLayoutParams().height = cardHeight;
                ((BuySubscriptionBinding)binding).trialCard3.getLayoutParams().width = cardWidth;
                // Marks card 2 again, in line with the week plan being preselected.
                resetPlanSelection(((BuySubscriptionBinding)binding).trialCard2Selected);
                ((BuySubscriptionBinding)binding).screenPopupScroll.requestLayout();
                ((BuySubscriptionBinding)binding).screenPopupScroll.setVisibility(View.VISIBLE);
                if (rootView != null) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        // Adds the promo fragment. The padding step below then adds bottomInset to the note
        // container's existing bottom padding.
        showPromoFragment();
        ((BuySubscriptionBinding)binding).paymentProgress.setOnClickListener(view -> onPaymentProgressClick(view));
        ((BuySubscriptionBinding)binding).loadingProgress.setOnClickListener(view -> onLoadingProgressClick(view));
        ((BuySubscriptionBinding)binding).closeSubs.setOnClickListener(view -> onCloseClick(view));
        ((BuySubscriptionBinding)binding).buyPremiumTrialNoteContainer.setPadding(((BuySubscriptionBinding)binding).buyPremiumTrialNoteContainer.getPaddingLeft(), ((BuySubscriptionBinding)binding).buyPremiumTrialNoteContainer.getPaddingTop(), ((BuySubscriptionBinding)binding).buyPremiumTrialNoteContainer.getPaddingRight(), ((BuySubscriptionBinding)binding).buyPremiumTrialNoteContainer.getPaddingBottom() + UserHomeActivity.bottomInset);
        LinkClickHelper.bindLinkClick("terms_url", ((BuySubscriptionBinding)binding).termsContainer, "subs");
        LinkClickHelper.bindLinkClick("privacy_url", ((BuySubscriptionBinding)binding).showPrivacy, "subs");
        // Both events use isTrial as it stands now, which is before onResume's loadPlans may clear
        // it.
        ShopAnalytics.logSubscriptionEvent(ShopAnalytics.isTrial ? analytics.AnalyticsEvent.SUB_TRIAL_SHOWN : analytics.AnalyticsEvent.SUB_WITHOUT_TRIAL_SHOWN);
        // Logs the initial week selection, matching card 2 being preselected.
        ShopAnalytics.logSubscriptionEvent(ShopAnalytics.isTrial ? analytics.AnalyticsEvent.SUB_SELECT_7_DAYS_TRIAL : analytics.AnalyticsEvent.SUB_SELECT_1_WEEK);
    }

    @Override
    public void releaseResources() {
    }

    @Override
    public void applyInsetPadding() {
        // Only refreshes subTrialVersion from the current isTrial value; no padding is applied
        // here.
        ShopAnalytics.subTrialVersion = ShopAnalytics.isTrial ? "sub_trial" : "sub_without_trial";
    }

    @Override
    public boolean shouldShowMenu() {
        // Forwards to VideoCallViewModel.onBackPressed when that model has been obtained, then
        // always returns true.
        VideoCallViewModel videoCallViewModel = this.videoCallViewModel;
        if (videoCallViewModel != null) {
            videoCallViewModel.onBackPressed();
        }
        return true;
    }
}
