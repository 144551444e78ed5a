/*
 * Shows the weekly VIP subscription offer, with or without a trial, and starts its purchase.
 * onCreateView copies the use_trial flag into ShopAnalytics.isTrial and gets the BillingViewModel
 * and VideoCallViewModel scoped to the activity. onViewCreated wires the buttons, links and child
 * promo fragment and logs the shown and selected events. onResume calls refreshPrices, which
 * reschedules itself until all four subscription products and the billing client are ready, then
 * fills in the texts and picks the product. An accepted tap on the continue button reaches
 * purchaseSubscription, which shows the progress view and passes the product to
 * BillingViewModel.startSubscriptionPurchase.
 */
package app.offers;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.billing.BillingManager;
import app.billing.PriceFormatter;
import app.billing2.BillingViewModel;
import app.core.LinkClickHelper;
import app.ftf.BindingFragment;
import app.ui.binding.BuySubscriptionBottomBinding;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;
import analytics.ShopAnalytics;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;
import com.dalsavel.ui.activity.UserHomeActivity;

import app.videocall.VideoCallViewModel;

import purchase.PurchaseListener;

import java.util.concurrent.ConcurrentHashMap;

public class VipSubscriptionFragment extends BindingFragment<BuySubscriptionBottomBinding> {

    /**
     * Set to purchaseSubscription in onViewCreated. Taps reach it only through onBuyButtonClicked,
     * which gates them on the ready state.
     */
    private View.OnClickListener buyClickListener;
    /**
     * Null until refreshPrices finds the prices; it then holds the trial product or the weekly
     * product, depending on isTrial.
     */
    private ProductDetails selectedProduct;
    private BillingViewModel billingViewModel;
    /**
     * Used only to forward the back action from shouldShowMenu.
     */
    private VideoCallViewModel promoViewModel;

    /**
     * Only sets presentation fields inherited from the base class: transparent system bars,
     * non-light bars and the enter animation.
     */
    public VipSubscriptionFragment() {
        ignoreInsets = true;
        fullBleed = true;
        statusBarColor = Color.TRANSPARENT;
        navBarColor = Color.TRANSPARENT;
        lightStatusBar = false;
        lightNavBar = false;
        enterAnimation = R.anim.slide_down;
    }

    private void purchaseSubscription(View v) {
        // Hides the progress view on either outcome. On success it closes this screen with a back
        // press, and clears isTrial, only when the home activity exists and its overlay container
        // has children.
        final PurchaseListener purchaseListener = new PurchaseListener() {
            @Override
            public void onPurchaseSuccess() {
                binding.paymentProcessProgress.setVisibility(View.GONE);
                if (UserHomeActivity.getInstance() != null && UserHomeActivity.getInstance().overlayContainer.getChildCount() > 0) {
                    ShopAnalytics.isTrial = false;
                    UserHomeActivity.getInstance().onBackPressed();
                }
            }

            @Override
            public void onPurchaseFailure() {
                binding.paymentProcessProgress.setVisibility(View.GONE);
            }
        };
        ShopAnalytics.subTrialVersion = ShopAnalytics.isTrial ? "sub_trial_bottom" : "sub_without_trial_bottom";
        final String name = selectedProduct.getProductId();
        // contains is a substring test, so the trial id is checked first; an id containing the
        // weekly id as well is still logged as a trial try.
        if (name.contains(getString(R.string.vip_subs_week_with_7_day_trial))) {
            ShopAnalytics.logSubscriptionEvent(AnalyticsEvent.SUB_TRY_7_DAYS_TRIAL);
        } else if (name.contains(getString(R.string.vip_subs_week))) {
            ShopAnalytics.logSubscriptionEvent(AnalyticsEvent.SUB_TRY_1_WEEK);
        }
        binding.paymentProcessProgress.setVisibility(View.VISIBLE);
        final ProductDetails product = this.selectedProduct;
        if (product != null) {
            billingViewModel.startSubscriptionPurchase(product, purchaseListener);
        }
    }

    /**
     * Accepts a tap only when isReady() is true, then calls setReadyState(false), so further taps
     * are ignored until the ready state is set back to true.
     */
    private void onBuyButtonClicked(View v) {
        if (isReady()) {
            this.buyClickListener.onClick(v);
            setReadyState(false);
        }
    }

    /**
     * Attached to the progress view so that taps on it are consumed and don't reach the views
     * beneath it.
     */
    private static void onNoOpClick(View v) {}

    private void onCloseClicked(View v) {
        // The close event logged depends on the trial flag at the time of the tap.
        ShopAnalytics.logSubscriptionEvent(ShopAnalytics.isTrial ? AnalyticsEvent.SUB_TRIAL_CLOSE : AnalyticsEvent.SUB_WITHOUT_TRIAL_CLOSE);
        getActivity().onBackPressed();
    }

    @Override
    public BuySubscriptionBottomBinding createBinding(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup container) {
        return BuySubscriptionBottomBinding.inflate(layoutInflater,
                container, false);
    }

    @Override
    public void applyInsetPadding() {
        ShopAnalytics.subTrialVersion = ShopAnalytics.isTrial ? "sub_trial_bottom" : "sub_without_trial_bottom";
    }

    @Override
    public void onInsetsApplied(@NonNull WindowInsetsCompat insets) {
        // Keeps the scroll container above the bottom system inset by using the base class's
        // bottomInset as its bottom margin.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) binding.screenPopupScrollContainer.getLayoutParams();
        lp.bottomMargin = bottomInset;
    }

    @Override
    public boolean shouldShowMenu() {
        // Forwards the back action to the VideoCallViewModel and returns true.
        promoViewModel.onBackPressed();
        return true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Overrides isTrial only when the config has the key; otherwise the static flag keeps
        // whatever value it already had.
        if (ChocoApplication.constantDictionary != null && ChocoApplication.constantDictionary.has("use_trial")) {
            ShopAnalytics.isTrial = ChocoApplication.constantDictionary.optBoolean("use_trial");
        }
        ShopAnalytics.isBottom = true;
        ShopAnalytics.counter = 0;
        // The ViewModel is scoped to the activity, so this fragment shares one instance with the
        // activity's other screens.
        billingViewModel = new ViewModelProvider(getActivity()).get(BillingViewModel.class);
        billingViewModel.setObserving(true, true);

        promoViewModel = new ViewModelProvider(getActivity()).get(VideoCallViewModel.class);

        return this.rootView;
    }

    private void addPromoFragment() {
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Replacing by tag means a repeated call swaps out the existing promo fragment instead of
        // stacking another. commitAllowingStateLoss lets the commit run after state was saved, and
        // such a commit is not restored.
        transaction.replace(R.id.vip_promo_container, new VipPromoFragment(),
                VipPromoFragment.class.getCanonicalName());
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the observing flags set in onCreateView.
        billingViewModel.setObserving(false, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Prices are refreshed on every resume, so returning to the screen rebuilds the texts and
        // the selected product.
        refreshPrices();
    }

    private void refreshPrices() {
        // Stops the retry loop once the fragment is detached or the home activity is gone.
        if (UserHomeActivity.getInstance() == null || !isAdded()) {
            return;
        }
        // Products are looked up by ids taken from string resources.
        final ConcurrentHashMap<String, ProductDetails> details = BillingManager.productDetails;
        final ProductDetails monthProduct = details.get(ChocoApplication.getInstance().getString(R.string.vip_subs_month));
        final ProductDetails halfYearProduct = details.get(ChocoApplication.getInstance().getString(R.string.vip_subs_6_months));
        final ProductDetails weeklyProduct = details.get(ChocoApplication.getInstance().getString(R.string.vip_subs_week));
        final ProductDetails trialProduct = details.get(ChocoApplication.getInstance().getString(R.string.vip_subs_week_with_7_day_trial));
        final BillingClient billingClient = BillingManager.billingClient;
        if (monthProduct == null || halfYearProduct == null || weeklyProduct == null ||
                trialProduct == null ||
                billingClient == null || !billingClient.isReady() || !BillingManager.subsLoaded) {
            // Prices are not available yet: reconnect and retry shortly.
            BillingManager.collectSkuIds();
            // Retries every 200 ms for as long as anything is missing, so the loop only ends when
            // all inputs are ready or the guard above returns.
            ChocoApplication.mainHandler.postDelayed(this::refreshPrices,
                    200);
            BillingManager.connect(ChocoApplication.getInstance());
            return;
        }
        // If formatting throws, the stack trace is printed, texts set so far remain, and the
        // progress view is left as it was.
        try {
            final String price = PriceFormatter.formatProductPrice(weeklyProduct);
            final String trialPrice = PriceFormatter.formatProductPrice(trialProduct);

            final String premiumDesc = getString(
                    R.string.str_buy_vip_google_desc,
                    trialPrice,
                    price,
                    PriceFormatter.formatProductPrice(monthProduct),
                    PriceFormatter.formatProductPrice(halfYearProduct));

            binding.buyPremiumTrialConditions.setText(premiumDesc);
            final String notes = ChocoApplication.getInstance().getString(R.string.str_buy_subs_notes);

            // A trial price of zero micros turns the trial offer off. Because isTrial is static,
            // later screens also show the offer without a trial until the flag is set again.
            if (BillingManager.getPriceMicros(trialProduct) == 0) {
                AnalyticsTracker.logEvent(AnalyticsEvent.UNABLE_TO_GET_PRICE_FOR_TRIAL_PACK);
                ShopAnalytics.isTrial = false;
            }
            // Runs after the zero-price check, so the label and the selected product follow the
            // corrected flag.
            ShopAnalytics.subTrialVersion = ShopAnalytics.isTrial ? "sub_trial_bottom" : "sub_without_trial_bottom";
            selectedProduct = ShopAnalytics.isTrial ? trialProduct : weeklyProduct;
            binding.buyPremiumTrialNote.setText(ShopAnalytics.isTrial ? ChocoApplication.getInstance().getString(R.string.str_buy_trial_notes, PriceFormatter.formatPricePerUnit(1, trialProduct)) : notes);
            // The trial text shows a zero amount in the trial product's currency, followed by the
            // trial product's formatted price.
            binding.buyPremiumDesc.setText(ShopAnalytics.isTrial ?
                    getString(R.string.str_buy_subscribe_trial_desc,
                            PriceFormatter.formatPrice(BillingManager.getCurrencyCode(trialProduct), 0f),
                            PriceFormatter.formatProductPrice(trialProduct))
                    :
                    getString(R.string.str_buy_subscribe_desc, PriceFormatter.formatProductPrice(weeklyProduct)));
            binding.btnContinue.setText(ShopAnalytics.isTrial ? R.string.str_buy_subscribe_trial_btn : R.string.str_buy_subscribe_btn);
            // The progress view is hidden only when every text was set without an exception.
            binding.paymentProcessProgress.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSaveInstanceState(@Nullable Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // Any failure while hiding the keyboard is ignored, so view setup continues.
            ChocoApplication.hideSoftInput(UserHomeActivity.getInstance(), 0);
        } catch (Exception ignored) {
        }
        // Assigned before the click listener is attached, so a tap never finds it null.
        this.buyClickListener = this::purchaseSubscription;
        binding.btnContinue.setOnClickListener(this::onBuyButtonClicked);
        addPromoFragment();
        binding.paymentProcessProgress.setOnClickListener(VipSubscriptionFragment::onNoOpClick);
        binding.closeSubs.setOnClickListener(this::onCloseClicked);

        // The link tags use isTrial as it is when the view is created; a later change by
        // refreshPrices doesn't rebind them.
        LinkClickHelper.bindLinkClick("terms_url", binding.showTerms, ShopAnalytics.isTrial ? "sub_trial_on_vc" : "sub_without_trial");
        LinkClickHelper.bindLinkClick("privacy_url", binding.showPrivacy, ShopAnalytics.isTrial ? "sub_trial_on_vc" : "sub_without_trial");

        // Logs the shown event and then the selected event for the same variant, both based on
        // isTrial at view creation.
        ShopAnalytics.logSubscriptionEvent(ShopAnalytics.isTrial ? AnalyticsEvent.SUB_TRIAL_SHOWN : AnalyticsEvent.SUB_WITHOUT_TRIAL_SHOWN);
        ShopAnalytics.logSubscriptionEvent(ShopAnalytics.isTrial ? AnalyticsEvent.SUB_SELECT_7_DAYS_TRIAL : AnalyticsEvent.SUB_SELECT_1_WEEK);
    }

    @Override
    public void releaseResources() {

    }
}
