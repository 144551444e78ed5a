/*
 * Holds billing state for the screens: the balance, the prices of the paid call actions, and
 * LiveData event streams for insufficient balance, subscription and pack purchase outcomes, and
 * loading. The constructor replaces the static price defaults with values read through readPrice
 * from the billing section of the application's constant dictionary. The check methods compare the
 * last delivered balance with those prices and can post an insufficient-balance event. The
 * purchase starters wrap a PurchaseListener that clears purchaseInProgress and posts a result
 * event, then hand the product to the data manager. The pay methods make two data manager calls:
 * the first creates an order and the second pays it using the returned order_id.
 */
package app.billing2;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.activeandroid.sebbia.app.Application;
import com.android.billingclient.api.ProductDetails;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;

import app.core.OneShotEvent;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;
import analytics.ShopAnalytics;

import app.navigation.Navigator;

import app.ftf.BaseFragment;

import app.offers.CoinStoreFragment;

import model.CoinPack;

import api.ApiResult;

import logging.Logger;

import purchase.PurchaseListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillingViewModel extends ViewModel {
    /**
     * The payload is (true, source tag), as posted by postInsufficientBalance. The
     * subscription-open stream uses the same shape, and in the subscription-result stream the
     * Boolean is the outcome.
     */
    private final MutableLiveData<OneShotEvent<Pair<Boolean, String>>> insufficientBalance = new MutableLiveData<>();
    public LiveData<OneShotEvent<Pair<Boolean, String>>> insufficientBalanceLiveData = insufficientBalance;
    private final MutableLiveData<OneShotEvent<Pair<Boolean, String>>> subscriptionOpenEvent = new MutableLiveData<>();
    public LiveData<OneShotEvent<Pair<Boolean, String>>> subscriptionOpenLiveData = subscriptionOpenEvent;
    private final MutableLiveData<OneShotEvent<Pair<Boolean, String>>> subscriptionResult = new MutableLiveData<>();
    public LiveData<OneShotEvent<Pair<Boolean, String>>> subscriptionResultLiveData = subscriptionResult;
    /**
     * Null until reloadBalance, updateBalance or addCoins first sets it. The check methods treat a
     * null balance as enough to proceed.
     */
    private final MutableLiveData<Integer> minutesBalance = new MutableLiveData<>();
    public LiveData<Integer> minutesBalanceLiveData = minutesBalance;

    // Success (true) | error (false). Initially no value.
    private final MutableLiveData<OneShotEvent<Pair<Boolean, ProductDetails>>> trialPurchaseResult =
            new MutableLiveData<>();
    public LiveData<OneShotEvent<Pair<Boolean, ProductDetails>>> trialPurchaseResultLiveData
            = trialPurchaseResult;

    // New value every purchase attempt.
    private final MutableLiveData<OneShotEvent<Pair<Boolean, CoinPack>>> packPurchaseResult =
            new MutableLiveData<>();
    public LiveData<OneShotEvent<Pair<Boolean, CoinPack>>> packPurchaseResultLiveData
            = packPurchaseResult;
    /**
     * Written with setValue in postLoadingState, so it must be updated from the main thread.
     */
    private final MutableLiveData<OneShotEvent<Boolean>> loadingState = new MutableLiveData<>();
    public LiveData<OneShotEvent<Boolean>> loadingStateLiveData
            = loadingState;

    /**
     * Shows the initial text until setTimerText posts a new string.
     */
    private final MutableLiveData<String> timerText = new MutableLiveData<>("24:00:00");
    public LiveData<String> timerTextLiveData
            = timerText;

    /**
     * These flags are only stored and read back. VipSubscriptionFragment sets both to true in
     * onCreateView and to false in onDestroy.
     */
    private boolean observing = false;

    /**
     * The prices are static, so every instance and caller reads the same values, and each
     * constructor run can overwrite them. The literal values are used only when the config has no
     * matching entry.
     */
    public static int rouletteCallPrice = 9;
    public static int minutePrice = 30;
    public static int remainderMinutePrice = 30;
    public static int connectionPrice = 10;
    /**
     * Only stored by setPurchasePending and read by isPurchasePending.
     */
    private boolean purchasePending = false;
    /**
     * True from the start of startPackPurchase or startSubscriptionPurchase until its wrapping
     * listener reports success or failure.
     */
    private boolean purchaseInProgress = false;

    private boolean priceObserving = false;

    private int selectedPackIndex = 0;

    public BillingViewModel() {
        // Any missing key, or a null dictionary, throws, and the catch swallows the exception.
        // Prices read before the failure keep their new values and the rest keep their defaults.
        // For example, if the video_call_connect group is absent, the minute, remainder and
        // roulette prices are updated but connectionPrice stays 10.
        try {
            String platformKey = "billing";
            JSONObject platformObject = ChocoApplication.constantDictionary.getJSONObject(platformKey);

            minutePrice = readPrice(platformObject, "call_time", "video_call_minute", minutePrice);
            Logger.tag("TEST").debug("price:callOneMinutePrice:%s", minutePrice);
            remainderMinutePrice = readPrice(platformObject, "call_time", "video_call_remainder_minute", remainderMinutePrice);
            Logger.tag("TEST").debug("price:callRemainderMinute:%s", remainderMinutePrice);

            rouletteCallPrice = readPrice(platformObject, "call_time", "video_call_roulette", rouletteCallPrice);
            Logger.tag("TEST").debug("price:rouletteCall20SecondsPrice:%s", rouletteCallPrice);

            // For the connection price, the group key and the option id are the same string.
            connectionPrice = readPrice(platformObject, "video_call_connect", "video_call_connect",
                    connectionPrice);
            Logger.tag("TEST").debug("price:paidConnectionPrice:%s", connectionPrice);

        } catch (Exception ignored) {
        }
    }

    /**
     * Finds the aggregator whose id equals the group's default_aggregator, then returns the price
     * of that aggregator's option whose id equals innerKey. For example, with default_aggregator
     * "x", aggregators [{id "y"}, {id "x", options [{id "video_call_minute", price 25}]}] and
     * innerKey video_call_minute, the second aggregator matches and 25 is returned. If no option
     * matches, or no aggregator does, defaultValue is returned. A missing key, or a price that
     * isn't numeric, throws to the caller.
     */
    private int readPrice(JSONObject platformObject, @NonNull String groupKey, @NonNull String innerKey, int defaultValue) throws Exception {
        JSONObject group = platformObject.getJSONObject(groupKey);
        final String defaultAggregator = group.getString("default_aggregator");
        final JSONArray aggregators =
                group.getJSONArray("aggregators");

        for (int j = 0; j < aggregators.length(); j++) {
            final JSONObject thisAggregator = aggregators.getJSONObject(j);
            if(defaultAggregator.equals(thisAggregator.getString("id"))){
                final JSONArray options = thisAggregator.getJSONArray("options");
                for (int k = 0; k < options.length(); k++) {
                    final JSONObject item = options.getJSONObject(k);
                    final String sp = item.getString("id");

                    if (innerKey.equals(sp)) {
                        return item.getInt("price");
                    }
                }
                // Only the first aggregator with the default id is searched, so a later duplicate
                // is never looked at.
                break;
            }
        }
        return defaultValue;
    }

    /**
     * Uses postValue because reloadBalanceAsync runs this on a background executor, where
     * LiveData.setValue would throw.
     */
    private void reloadBalance() {
        minutesBalance.postValue(ChocoApplication.getInstance()
                .getDataManager()
                .getBalance());
    }

    public void postInsufficientBalance(String from) {
        insufficientBalance.postValue(new OneShotEvent<>(new Pair<>(true, from)));
    }

    public void postSubscriptionOpen(String from) {
        AnalyticsTracker.logEventFrom(AnalyticsEvent.SUB_OPEN, from);
        subscriptionOpenEvent.postValue(new OneShotEvent<>(new Pair<>(true, from)));
    }

    public void postSubscriptionSuccess(String from) {
        postSubscriptionResult(from, true);
    }

    public void postSubscriptionResult(String from, boolean success) {
        subscriptionResult.postValue(new OneShotEvent<>(new Pair<>(success, from)));
    }

    /**
     * Uses setValue, so it must be called on the main thread. The event carries a null pair, so
     * observers must handle a null payload.
     */
    public void postPackPurchaseReset() {
        packPurchaseResult.setValue(new OneShotEvent<>(null));
    }

    /**
     * postValue makes this callable from any thread. Several posts made before the main thread
     * runs are delivered as the last one only.
     */
    public void setTimerText(String text){ this.timerText.postValue(text); }

    public void setPurchasePending(boolean purchasePending) {
        this.purchasePending = purchasePending;
    }

    public void setSelectedPackIndex(int selectedPackIndex) {
        this.selectedPackIndex = selectedPackIndex;
    }

    public void setObserving(boolean observing, boolean priceObserving) {
        this.observing = observing;
        this.priceObserving = priceObserving;
    }

    /**
     * Only opens the VIP subscription screen; no purchase starts here.
     */
    @SuppressWarnings("WeakerAccess")
    public void purchaseWithPaymentMethod(BaseFragment fragment, String sourceTag) {
        Navigator.showBuySubscriptionVip(fragment, sourceTag);
    }


    @SuppressWarnings("WeakerAccess")
    public void purchaseWithCredits(BaseFragment fragment, String sourceTag) {
        // Only navigates to the credit purchase screen.
        Navigator.showBuyCredits(fragment, 1, sourceTag);
    }

    public void reloadBalanceAsync() {
        Application.executorService.execute(this::reloadBalance);
    }

    /**
     * Unlike reloadBalance, this uses setValue, so it must be called from the main thread.
     */
    public void updateBalance(int balance) {
        this.minutesBalance.setValue(balance);
    }


    /**
     * Two steps: create a roulette-call order, then pay it with the order_id from the first
     * response. If order_id is absent, optString passes an empty string to the second call. Both
     * calls run on the calling thread. The result is false if either step fails.
     */
    public boolean payRouletteOrder(long product_id, String transaction_id) {
        ApiResult apiResult = ChocoApplication.getInstance().getDataManager().purchaseRouletteCall(product_id, transaction_id);
        if (apiResult.success) {

            final String orderId = apiResult.json.optString("order_id");
            apiResult = ChocoApplication.getInstance().getDataManager().payRouletteCall(product_id, orderId, transaction_id);
            return apiResult.success;

        } else {
            return false;
        }
    }

    /**
     * Marks a purchase as in progress and wraps a listener that clears the flag and posts
     * (success, pack) on packPurchaseResult. It logs a pack-select event by matching the product
     * id, then hands the product to the data manager.
     */
    public void startPackPurchase(CoinPack pack) {
        purchaseInProgress = true;
        PurchaseListener listener = new PurchaseListener() {
            @Override
            public void onPurchaseSuccess() {
                purchaseInProgress = false;
                postPackPurchaseResult(true, pack);
            }

            @Override
            public void onPurchaseFailure() {
                purchaseInProgress = false;
                postPackPurchaseResult(false, pack);
            }
        };
        final String name = pack.productDetails.getProductId();
        // contains is a substring test and the first matching branch wins. Because the promo id is
        // checked before the plain 90 id, an id containing both is logged as promo. An id matching
        // none logs nothing but is still purchased.
        if (name.contains(ChocoApplication.getInstance().getString(R.string.buy_credits_90_promo))) {
            ShopAnalytics.logShopEvent(AnalyticsEvent.PACK_SELECT_90_PROMO, CoinStoreFragment.sourceScreen, CoinStoreFragment.defaultSource, CoinStoreFragment.pendingSource);
        } else if (name.contains(ChocoApplication.getInstance().getString(R.string.buy_credits_90))) {
            ShopAnalytics.logShopEvent(AnalyticsEvent.PACK_SELECT_90, CoinStoreFragment.sourceScreen, CoinStoreFragment.defaultSource, CoinStoreFragment.pendingSource);
        } else if (name.contains(ChocoApplication.getInstance().getString(R.string.buy_credits_400))) {
            ShopAnalytics.logShopEvent(AnalyticsEvent.PACK_SELECT_400, CoinStoreFragment.sourceScreen, CoinStoreFragment.defaultSource, CoinStoreFragment.pendingSource);
        } else if (name.contains(ChocoApplication.getInstance().getString(R.string.buy_credits_850))) {
            ShopAnalytics.logShopEvent(AnalyticsEvent.PACK_SELECT_850, CoinStoreFragment.sourceScreen, CoinStoreFragment.defaultSource, CoinStoreFragment.pendingSource);
        } else if (name.contains(ChocoApplication.getInstance().getString(R.string.buy_credits_2250))) {
            ShopAnalytics.logShopEvent(AnalyticsEvent.PACK_SELECT_2250, CoinStoreFragment.sourceScreen, CoinStoreFragment.defaultSource, CoinStoreFragment.pendingSource);
        } else if (name.contains(ChocoApplication.getInstance().getString(R.string.buy_credits_5400))) {
            ShopAnalytics.logShopEvent(AnalyticsEvent.PACK_SELECT_5400, CoinStoreFragment.sourceScreen, CoinStoreFragment.defaultSource, CoinStoreFragment.pendingSource);
        }
        ChocoApplication.getInstance()
                .getDataManager()
                .handleBillingPurchase(pack.productDetails, listener);
    }

    /**
     * Same two-step order flow as payRouletteOrder, except that the pay call receives only the
     * order id.
     */
    public boolean payWithCreditOrder(long product_id, String transaction_id) {
        ApiResult apiResult = ChocoApplication.getInstance().getDataManager().purchaseVideoCallConnect(product_id, transaction_id);

        if (apiResult.success) {
            final String orderId = apiResult.json.optString("order_id");
            apiResult = ChocoApplication.getInstance().getDataManager().payVideoCallConnect(orderId);
            return apiResult.success;

        } else {
            return false;
        }
    }

    /**
     * Same two-step flow for the remainder minute; the pay call receives only the order id.
     */
    public boolean payWithSubscriptionOrder(long product_id, String transaction_id) {
        ApiResult apiResult = ChocoApplication.getInstance().getDataManager().purchaseRemainderMinute(product_id, transaction_id);
        if (apiResult.success) {
            final String orderId = apiResult.json.optString("order_id");
            apiResult = ChocoApplication.getInstance().getDataManager().payRemainderMinute(orderId);
            return apiResult.success;

        } else {
            return false;
        }
    }

    // Charges one minute of the running call; false when the server refuses it
    public boolean chargeMinute() {
        return ChocoApplication.getInstance().getDataManager().purchaseCallMinute().success;
    }

    // Adds bought coins to the shown balance until the balance is reloaded
    public void addCoins(int coins) {
        // A null balance counts as 0, so null plus 100 posts 100. postValue lets this run off the
        // main thread.
        Integer balance = minutesBalance.getValue();
        minutesBalance.postValue((balance != null ? balance : 0) + coins);
    }

    /**
     * A null product returns at once, without setting purchaseInProgress or calling the listener.
     * On completion the caller's listener, if not null, runs before the result is posted on
     * trialPurchaseResult.
     */
    public void startSubscriptionPurchase(ProductDetails product, PurchaseListener listener) {
        if (product == null) {
            return;
        }
        purchaseInProgress = true;
        PurchaseListener listener2 = new PurchaseListener() {
            @Override
            public void onPurchaseSuccess() {
                purchaseInProgress = false;
                if (listener != null) {
                    listener.onPurchaseSuccess();
                }
                postSubscriptionPurchaseResult(true, product);
            }

            @Override
            public void onPurchaseFailure() {
                purchaseInProgress = false;
                if (listener != null) {
                    listener.onPurchaseFailure();
                }
                postSubscriptionPurchaseResult(false, product);
            }
        };

        ChocoApplication.getInstance()
                .getDataManager()
                .handleBillingPurchase(product, listener2);
    }

    /**
     * @return boolean has balance for call
     */
    public boolean checkCallMinutes(boolean postIt, String source) {
        // Returns false only when a balance is known and below minutePrice, and posts the event
        // only if postIt is set. For example, a balance of 25 against a price of 30 gives false,
        // while exactly 30 passes. An unknown balance passes.
        if (minutesBalance != null && minutesBalance.getValue() != null) {
            if (minutesBalance.getValue() < minutePrice) {
                if (postIt) {
                    postInsufficientBalance(source);
                    return false;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * @return boolean has balance for call connect
     */
    public boolean checkConnectionPrice(boolean postIt, @NonNull String source) {
        // Same rule as checkCallMinutes, compared against connectionPrice.
        if (minutesBalance != null && minutesBalance.getValue() != null) {
            if (minutesBalance.getValue() < connectionPrice) {
                if (postIt) {
                    postInsufficientBalance(source);
                    return false;
                }
               return false;
            }
        }
        return true;
    }

    /**
     * @return boolean has balance for roulette
     */
    public boolean checkRouletteBalance(boolean postIt, String source) {
        // Same rule as checkCallMinutes, compared against rouletteCallPrice.
        if (minutesBalance != null && minutesBalance.getValue() != null) {
            if (minutesBalance.getValue() < rouletteCallPrice) {
                if (postIt) {
                    postInsufficientBalance(source);
                    return false;
                }
                return false;
            }
        }
        return true;
    }

    public int getSelectedPackIndex() {
        return selectedPackIndex;
    }

    public boolean isPurchasePending() {
        return purchasePending;
    }

    public boolean isPurchaseInProgress() {
        return purchaseInProgress;
    }

    public boolean isObserving() {
        return observing;
    }

    public boolean isPriceObserving() {
        return priceObserving;
    }

    public boolean isVipActive(){
        // Asks the data manager on every call, on the caller's thread; the result isn't cached.
        return ChocoApplication.getInstance().getDataManager().checkVipStatus().success;
    }

    public void postPackPurchaseResult(boolean success, CoinPack pack) {
        packPurchaseResult.postValue(new OneShotEvent<>(new Pair<>(success, pack)));
    }

    /**
     * Subscription outcomes go to trialPurchaseResult. The subscriptionResult stream is fed only
     * by postSubscriptionResult and postSubscriptionSuccess.
     */
    public void postSubscriptionPurchaseResult(boolean success, ProductDetails product) {
        trialPurchaseResult.postValue(new OneShotEvent<>(new Pair<>(success, product)));
    }

    public void postLoadingState(boolean loading) {
        // setValue makes this main-thread only.
        loadingState.setValue(new OneShotEvent<>(loading));
    }
}
