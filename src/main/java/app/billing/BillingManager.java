/*
 * Wraps the billing client in static state shared by the whole app. connect() fills the product id
 * arrays from string resources, builds the client with a purchase listener and starts the
 * connection; on a successful setup, details for the one-time packs and the subscriptions are
 * queried, followed by existing purchases. Detail responses fill the shared maps and post them to
 * LiveData observers. Purchase-query responses either confirm through the data manager or start a
 * background loop that verifies with the server and then acknowledges or consumes. Results of
 * launched purchase flows arrive in onPurchasesUpdated. connect() must run before the id arrays
 * are read, since the lookups compare against their entries.
 */
package app.billing;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.activeandroid.sebbia.app.Application;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;

import app.core.AppPreferences;

import analytics.AnalyticsEvent;
import analytics.AnalyticsTracker;
import analytics.ShopAnalytics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import logging.Logger;

import app.offers.CoinStoreFragment;

import purchase.PurchaseListener;

public class BillingManager {
    /**
     * Set when a detail query for that product type is sent and cleared only when its OK response
     * arrives; while set, queryProductDetails does not send that type again.
     */
    public static boolean inAppRequested;
    public static boolean subsRequested;
    /**
     * True after an OK detail response for the type, false after a non-OK one.
     */
    public static boolean inAppLoaded;
    public static boolean subsLoaded;
    /**
     * Filled by loadSkuIds: 0 week, 1 month, 2 six months, 3 week with trial; onPurchasesUpdated
     * picks analytics events by these positions.
     */
    public static String[] subscriptionSkus = new String[4];
    /**
     * Set when a subscription verification loop is started and cleared when a loop ends; with
     * several loops running, the first one to finish clears it.
     */
    public static boolean purchasePolling;
    public static boolean purchaseProcessing;
    /**
     * Filled by loadSkuIds in the order 90 promo, 90, 400, 850, 2250, 5400; getCreditsAmount,
     * getDefaultProduct and the analytics branches rely on these positions.
     */
    public static String[] creditPackSkus = new String[6];
    /**
     * Null means no client; disconnectBilling and onBillingServiceDisconnected set it to null, and
     * connect then builds a new one.
     */
    public static com.android.billingclient.api.BillingClient billingClient;
    /**
     * Passed to confirmPurchaseAsync on a successful purchase; on a failed or canceled purchase it
     * is told of the failure and then cleared.
     */
    public static PurchaseListener pendingCallback;
    /**
     * Read on cancel or failure to choose between the subscription and the pack analytics events.
     */
    public static String pendingSku;

    /**
     * Holds both product types keyed by product id; isSubscription reads it, so a product whose
     * details have not loaded yet is treated as a one-time product.
     */
    public static final ConcurrentHashMap<String, ProductDetails> productDetails = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, ProductDetails> subscriptionDetails = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, ProductDetails> inAppDetails = new ConcurrentHashMap<>();

    /**
     * The same map instance is posted on every response, so observers receive the live map that
     * later responses keep adding to, not a snapshot.
     */
    private static final MutableLiveData<ConcurrentHashMap<String, ProductDetails>> subscriptionsSource = new MutableLiveData<>();
    public static LiveData<ConcurrentHashMap<String, ProductDetails>> subscriptionDetailsLive = subscriptionsSource;

    private static final MutableLiveData<ConcurrentHashMap<String, ProductDetails>> inAppSource = new MutableLiveData<>();
    public static LiveData<ConcurrentHashMap<String, ProductDetails>> inAppDetailsLive = inAppSource;

    private static void onAcknowledged(com.android.billingclient.api.BillingResult billingResult) {
        //the acknowledgement result is not handled
        billingResult.getResponseCode();
    }

    /**
     * Logs the debug message only when consume returned OK (0); other results are dropped.
     */
    private static void onConsumed(com.android.billingclient.api.BillingResult billingResult, String message) {
        if (billingResult.getResponseCode() == 0) {
            Logger.tag("TEST").debug("up consumeAsync answer:%s", billingResult.getDebugMessage());
        }
    }

    /**
     * Receives every result of a launched purchase flow and clears purchaseProcessing first. On
     * OK, each product of each purchase is handled separately, so a purchase with two products is
     * confirmed twice. setPaidProperty(true) runs for every product in an OK result, including
     * ones that are not yet in the PURCHASED state.
     */
    private static void onPurchasesUpdated(final Context context, com.android.billingclient.api.BillingResult billingResult, List<Purchase> purchases) {
        purchaseProcessing = false;
        if (billingResult.getResponseCode() == com.android.billingclient.api.BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases)
                for(String sku : purchase.getProducts()) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        // Server confirmation runs for each purchased product before any
                        // analytics, and the pending callback goes with it.
                        ChocoApplication.getInstance().getDataManager().confirmPurchaseAsync(purchase, 3, BillingManager.pendingCallback);

                        //send shop analytics events every time
                        if(sku.contains(subscriptionSkus[3])) {
                            ShopAnalytics.logSubscriptionEventWithPack(AnalyticsEvent.SUB_SUCCESS_7_DAYS_TRIAL, sku);
                        } else if(sku.contains(subscriptionSkus[0])) {
                            ShopAnalytics.logSubscriptionEventWithPack(AnalyticsEvent.SUB_SUCCESS_1_WEEK, sku);
                        } else if(sku.contains(subscriptionSkus[1])) {
                            ShopAnalytics.logSubscriptionEventWithPack(AnalyticsEvent.SUB_SUCCESS_1_MONTH, sku);
                        } else if(sku.contains(subscriptionSkus[2])) {
                            ShopAnalytics.logSubscriptionEventWithPack(AnalyticsEvent.SUB_SUCCESS_6_MONTH, sku);
                        } else if(sku.contains(creditPackSkus[0])) {
                            ShopAnalytics.logShopEvent(AnalyticsEvent.PACK_SUCCESS_90_PROMO, CoinStoreFragment.sourceScreen, CoinStoreFragment.defaultSource, CoinStoreFragment.pendingSource);
                        } else if(sku.contains(creditPackSkus[1])) {
                            ShopAnalytics.logShopEvent(AnalyticsEvent.PACK_SUCCESS_90, CoinStoreFragment.sourceScreen, CoinStoreFragment.defaultSource, CoinStoreFragment.pendingSource);
                        } else if(sku.contains(creditPackSkus[2])) {
                            ShopAnalytics.logShopEvent(AnalyticsEvent.PACK_SUCCESS_400, CoinStoreFragment.sourceScreen, CoinStoreFragment.defaultSource, CoinStoreFragment.pendingSource);
                        } else if(sku.contains(creditPackSkus[3])) {
                            ShopAnalytics.logShopEvent(AnalyticsEvent.PACK_SUCCESS_850, CoinStoreFragment.sourceScreen, CoinStoreFragment.defaultSource, CoinStoreFragment.pendingSource);
                        } else if(sku.contains(creditPackSkus[4])) {
                            ShopAnalytics.logShopEvent(AnalyticsEvent.PACK_SUCCESS_2250, CoinStoreFragment.sourceScreen, CoinStoreFragment.defaultSource, CoinStoreFragment.pendingSource);
                        } else if(sku.contains(creditPackSkus[5])) {
                            ShopAnalytics.logShopEvent(AnalyticsEvent.PACK_SUCCESS_5400, CoinStoreFragment.sourceScreen, CoinStoreFragment.defaultSource, CoinStoreFragment.pendingSource);
                        }

                        //send payment analytics events to all trackers
                        if (!sku.equals(subscriptionSkus[3])) { //the trial subscription is not tracked as a payment
                            Bundle bundle = new Bundle();
                            bundle.putString("item", sku);

                            AnalyticsTracker.logEventToAll(AnalyticsEvent.PAYMENT_SUCCESS, bundle);
                        }

                        // Depends on the details map: a subscription whose details have not loaded
                        // takes the else branch and is recorded as a pack purchase.
                        if (BillingManager.isSubscription(sku)) {
                            ShopAnalytics.logSubscriptionEventWithPack(AnalyticsEvent.SUB_SUCCESS, sku);
                        } else {
                            // Records the purchase's first product id, which can differ from the
                            // sku of the current iteration when a purchase has several products.
                            String purchasedProductId = purchase.getProducts().get(0);
                            recordPurchase(purchasedProductId); //remember the most expensive purchase
                        }
                    }
                    AnalyticsTracker.setPaidProperty(true);
                }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
            // Restarts the connection on the existing client; any exception from startConnection
            // is swallowed.
            if (billingClient != null) {
                try {
                    billingClient.startConnection(createStateListener(context));
                } catch (Exception ignored) {}
            }
        } else {
            // 1 is USER_CANCELED in BillingResponseCode, so a cancel only logs analytics and shows
            // no toast.
            if (billingResult.getResponseCode() == 1) {
                if(isSubscription(pendingSku)) {
                    ShopAnalytics.logSubscriptionEventWithPack(AnalyticsEvent.SUB_CANCELED, pendingSku);
                } else {
                    AnalyticsTracker.logEventFrom(AnalyticsEvent.PACK_PURCH_CANCELED, CoinStoreFragment.sourceScreen);
                }
            } else {
                //show error toast
                ChocoApplication.getInstance().showToastWithDuration(ChocoApplication.getInstance().getString(R.string.err_market_error) + "\n(" + billingResult.getDebugMessage() + ")", Toast.LENGTH_LONG);

                if(isSubscription(pendingSku)) {
                    ShopAnalytics.logSubscriptionEventWithPack(AnalyticsEvent.SUB_FAILED, pendingSku);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("sku", pendingSku);
                    bundle.putString("comment", "GOOGLE RESP CODE:" + billingResult.getResponseCode() + " MESS:" + billingResult.getDebugMessage());

                    AnalyticsTracker.logEventToAll(AnalyticsEvent.PACK_PURCH_FAILED, bundle);
                }
            }

            // The callback is cleared after one failure so that a later result cannot notify it
            // again.
            if(pendingCallback != null) {
                pendingCallback.onPurchaseFailure();
                pendingCallback = null;
            }
        }
    }

    /**
     * Ends the connection and drops the client, so the next connect() builds a fresh one and
     * reloads the ids.
     */
    public static void disconnectBilling() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = null;
    }
    /**
     * Fills both id arrays by fixed index from string resources; runs only when connect() creates
     * a new client.
     */
    private static void loadSkuIds(Context context) {
        creditPackSkus[0] = context.getString(R.string.buy_credits_90_promo);
        creditPackSkus[1] = context.getString(R.string.buy_credits_90);
        creditPackSkus[2] = context.getString(R.string.buy_credits_400);
        creditPackSkus[3] = context.getString(R.string.buy_credits_850);
        creditPackSkus[4] = context.getString(R.string.buy_credits_2250);
        creditPackSkus[5] = context.getString(R.string.buy_credits_5400);

        BillingManager.subscriptionSkus[0] = context.getString(R.string.vip_subs_week);
        BillingManager.subscriptionSkus[1] = context.getString(R.string.vip_subs_month);
        BillingManager.subscriptionSkus[2] = context.getString(R.string.vip_subs_6_months);
        BillingManager.subscriptionSkus[3] = context.getString(R.string.vip_subs_week_with_7_day_trial);

        collectSkuIds();
    }

    /**
     * Keeps the id of the highest-priced one-time product bought so far. Example: if an 850 pack
     * at 9,990,000 micros is stored and a 400 pack at 4,990,000 micros is bought, the cheaper one
     * returns early and the 850 pack stays. The new id is stored when nothing is stored yet, when
     * either product's details are missing, or when an exception is thrown, for example by a
     * product without one-time offer details.
     */
    public static void recordPurchase(String purchasedProductId) {
        if (TextUtils.isEmpty(purchasedProductId)) {
            return;
        }

        try {
            String bestPurchasedProductId = AppPreferences.getMostExpensivePurchaseProductId();

            if (bestPurchasedProductId != null) {
                ProductDetails purchasedProductDetails = productDetails.get(purchasedProductId);
                ProductDetails bestPurchasedProductDetails = productDetails.get(bestPurchasedProductId);

                if(bestPurchasedProductDetails != null && purchasedProductDetails != null && purchasedProductDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() < bestPurchasedProductDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros()) {
                    return; //if the current product is cheaper than the previous highest purchase then leave it as it is
                }
            }
        } catch(Exception ignored) {}

        AppPreferences.setMostExpensivePurchaseProductId(purchasedProductId); //set it as new best recorded purchased prod ID
    }

    /**
     * Does nothing without play services. If there is no client, it builds one and starts
     * connecting. If the client is ready, it queries details and purchases. If the client is not
     * ready and not CLOSED, it drops the client and recurses into the build branch. When the state
     * is CLOSED, the inner test always passes and startConnection is called on the same client.
     */
    public static void connect(final Context context) {
        if (!ChocoApplication.playServicesAvailable) {
            return;
        }
        if (billingClient == null) {
            loadSkuIds(context);
            // enablePendingPurchases lets purchases in the pending state reach the listener, and
            // the listener captures this context for any reconnects started from purchase results.
            billingClient = com.android.billingclient.api.BillingClient.newBuilder(context)
                    .enablePendingPurchases()
                    .setListener((billingResult, list) -> BillingManager.onPurchasesUpdated(context, billingResult, list))
                    .build();

            Logger.tag("TEST").info("Setting up In-app Billing: %s", billingClient);
            try {
                billingClient.startConnection(createStateListener(context));
            } catch (Exception ignored) {}
        } else {
            if (billingClient.isReady()) {
                queryProductDetails(context);
                queryPurchases(context);
            } else {
                if (billingClient.getConnectionState() != com.android.billingclient.api.BillingClient.ConnectionState.CLOSED) {
                    billingClient = null;
                    connect(context);
                } else {
                    if (billingClient.getConnectionState() != com.android.billingclient.api.BillingClient.ConnectionState.CONNECTED && billingClient.getConnectionState() != com.android.billingclient.api.BillingClient.ConnectionState.CONNECTING) {
                        try {
                            billingClient.startConnection(createStateListener(context));
                        } catch (Exception ignored) {}
                    }
                }
            }
        }
    }

    /**
     * Package-private entry point for the state listener to query purchases.
     */
    static void refreshPurchases(Context context) {
        queryPurchases(context);
    }

    /**
     * Any non-OK answer to the feature query only logs an analytics event; billing behaviour does
     * not change.
     */
    public static void checkProductDetailsSupport() {
        if (billingClient == null) {
            return;
        }
        String FEATURE_PRODUCT_DETAILS = "fff";
        BillingResult result = billingClient.isFeatureSupported(FEATURE_PRODUCT_DETAILS);
        if(result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            AnalyticsTracker.logEvent(AnalyticsEvent.PRODUCT_DETAILS_NOT_SUPPORTED);
        }
    }

    /**
     * True only when details for the id are loaded and their type is SUBS. A null id, an unknown
     * id or an exception gives false.
     */
    public static boolean isSubscription(String sku) {
        try {
            if (sku != null) {
                ProductDetails details = productDetails.get(sku);
                if (details != null && BillingClient.ProductType.SUBS.equals(details.getProductType())) {
                    return true;
                }
            }
        } catch(Exception ignored) {}
        return false;
    }

    //collect all sku ids into one list
    public synchronized static void collectSkuIds() {
        ArrayList<String> skuIds = new ArrayList<>();
        for (String id : BillingManager.creditPackSkus) {
            skuIds.add(id);
        }
        for (String id : BillingManager.subscriptionSkus) {
            skuIds.add(id);
        }
    }

    /**
     * On OK setup, product details are queried first and purchases second; the feature check runs
     * whatever the result. On disconnect the client is only dropped, and nothing here reconnects
     * until connect() is called again.
     */
    private static BillingClientStateListener createStateListener(final Context context) {
        return new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Logger.tag("TEST").info("Setting up In-app Billing is OK: %s", billingResult.getResponseCode());
                    queryProductDetails(context);
                    refreshPurchases(context);
                }

                BillingManager.checkProductDetailsSupport();
            }

            @Override
            public void onBillingServiceDisconnected() {
                Logger.tag("TEST").info("Problem setting up In-app Billing: ");
                if (billingClient != null) {
                    billingClient = null;
                }
            }
        };
    }

    /**
     * Returns 0 for null or subscription products. Otherwise it matches the id by substring
     * against packs 2 to 5, in that order, and everything else gets 90, including both 90 packs.
     * Example: an id equal to creditPackSkus[3] gives 850.
     */
    public static int getCreditsAmount(ProductDetails product) {
        if(product == null || BillingManager.isSubscription(product.getProductId())) {
            return 0;
        }
        String sku = product.getProductId();
        return  sku.contains(BillingManager.creditPackSkus[2]) ? 400 :
                sku.contains(BillingManager.creditPackSkus[3]) ? 850 :
                sku.contains(BillingManager.creditPackSkus[4]) ? 2250 :
                sku.contains(BillingManager.creditPackSkus[5]) ? 5400 : 90;
    }

    /**
     * Examines only the first subscription offer and returns its token if it has at least one
     * pricing phase; for one-time products and offers without phases the result is "".
     */
    public static String getOfferToken(ProductDetails product) {
        if(product == null) {
            return "";
        }

        String offerToken = "";
        if(BillingManager.isSubscription(product.getProductId())) {
            for (ProductDetails.SubscriptionOfferDetails offer: product.getSubscriptionOfferDetails()) {
                if(offer.getPricingPhases().getPricingPhaseList().size() > 0) {
                    offerToken = offer.getOfferToken();
                }
                break;
            }
        }
        return offerToken;
    }

    /*
    * Returns the default credit pack for the current user
    * */
    public static ProductDetails getDefaultProduct(boolean extraPromo) {
        // A user with the promo available gets pack 2 when extraPromo is set and pack 0 when it is
        // not. Other users get their stored most expensive purchase only if it is the 2250 or 5400
        // pack, and pack 3 (850) otherwise. The result is null when those details are not loaded
        // or an exception is thrown, for example when there is no current user.
        ProductDetails defaultProduct = null;
        try {
            if(ChocoApplication.getInstance().getDataManager().getCurrentUser().promoPackageIsAvailable) {
                defaultProduct = productDetails.get(BillingManager.creditPackSkus[extraPromo ? 2 : 0]);
            } else {
                String purchasedProductId = AppPreferences.getMostExpensivePurchaseProductId();
                if (purchasedProductId != null && (creditPackSkus[4].equals(purchasedProductId) || creditPackSkus[5].equals(purchasedProductId)) ) { //2250 or 5400 - use the most expensive previous purchase as the default product
                    defaultProduct = productDetails.get(purchasedProductId);
                } else {
                    defaultProduct = productDetails.get(BillingManager.creditPackSkus[3]);
                }
            }
        } catch(Exception ignored) {}
        return defaultProduct;
    }

    /**
     * For subscriptions this returns the first pricing phase with a positive price, scanning the
     * offers in order, so free trial phases are skipped. Example: phases 0 then 4,990,000 give
     * 4,990,000. If every phase is free, or the product is null, the result is 0. One-time
     * products use their single offer price.
     */
    public static long getPriceMicros(ProductDetails productDetails) {
        if(productDetails == null) {
            return 0;
        }

        long priceMicros = 0;
        if(BillingManager.isSubscription(productDetails.getProductId())) {
            for(ProductDetails.SubscriptionOfferDetails offer : productDetails.getSubscriptionOfferDetails()) {
                for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
                    if(phase.getPriceAmountMicros() > 0) {
                        priceMicros = phase.getPriceAmountMicros();
                        break;
                    }
                }
                if (priceMicros > 0) {
                    break;
                }
            }
        } else {
            priceMicros = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
        }
        return priceMicros;
    }

    /**
     * Subscriptions take the currency of the first pricing phase of the first offer only; if that
     * offer has no phases, the result is "".
     */
    public static String getCurrencyCode(ProductDetails productDetails) {
        if(productDetails == null) {
            return "";
        }

        String currCode = "";
        if(BillingManager.isSubscription(productDetails.getProductId())) {
            for(ProductDetails.SubscriptionOfferDetails offer : productDetails.getSubscriptionOfferDetails()) {
                if(offer.getPricingPhases().getPricingPhaseList().size() > 0) {
                    currCode = offer.getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode();
                }
                break;
            }
        } else {
            currCode = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
        }
        return currCode;
    }

    //query each product type unless its request is already in progress
    public synchronized static void queryProductDetails(final Context context) {
        // Synchronized on the class, so two callers cannot both pass the requested-flag checks.
        // With no client, the call only starts a connection, and the setup listener repeats the
        // query once connected.
        if(billingClient == null) {
            connect(context); //connect to try query product details further
            return;
        } else if(!billingClient.isReady()) { //wait until connection restored to try again
            return;
        }

        // One INAPP request covers all six pack ids, and its response is handled by
        // onInAppDetailsResponse.
        if(!inAppRequested) {
            inAppRequested = true;

            ArrayList<com.android.billingclient.api.QueryProductDetailsParams.Product> queryProducts = new ArrayList<>();
            for(String productId : creditPackSkus) {
                QueryProductDetailsParams.Product query = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();

                queryProducts.add(query);
            }

            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(queryProducts)
                    .build();

            billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> BillingManager.onInAppDetailsResponse(context, billingResult, productDetailsList));
        }

        // One SUBS request covers all four subscription ids.
        if(!subsRequested) {
            subsRequested = true;

            ArrayList<com.android.billingclient.api.QueryProductDetailsParams.Product> queryProducts = new ArrayList<>();
            for(String productId : subscriptionSkus) {
                QueryProductDetailsParams.Product query = QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build();

                queryProducts.add(query);
            }

            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(queryProducts)
                    .build();

            billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> BillingManager.onSubsDetailsResponse(context, billingResult, productDetailsList));
        }
    }

    /**
     * Sends two independent async queries, one per product type. The order in which their
     * callbacks arrive is not fixed.
     */
    private static void queryPurchases(final Context context) {
        if(billingClient == null) {
            connect(context); //connect to try query product details further
            return;
        } else if(!billingClient.isReady()) { //wait until connection restored to try again
            return;
        }

        //check subscription purchases
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build(), (billingResult, list) -> BillingManager.onSubsPurchasesQueried(billingResult, list));

        //check inapp purchases
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build(), (billingResult, list) -> BillingManager.onInAppPurchasesQueried(billingResult, list));
    }

    /**
     * Runs for each product id in the purchase. Subscriptions are acknowledged only if not already
     * acknowledged. One-time products are consumed every time, which makes them purchasable again;
     * a purchase with several one-time products sends one consume per product with the same token.
     */
    public static void processPurchase(Purchase purchase) {
        if(billingClient == null) { //wait for connection
            return;
        }

        for(String sku : purchase.getProducts()) {
            if(BillingManager.isSubscription(sku)) {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams ackParams = AcknowledgePurchaseParams
                            .newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();

                    billingClient.acknowledgePurchase(ackParams, (billingResult) -> BillingManager.onAcknowledged(billingResult));
                }
            } else {
                ConsumeParams consumeParams = ConsumeParams
                        .newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

                billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> BillingManager.onConsumed(billingResult, purchaseToken));
            }
        }
    }

    /**
     * On OK, every returned product goes into both the shared map and the in-app map, and the map
     * is posted. Only then is the request flag cleared.
     */
    private static void onInAppDetailsResponse(Context context, BillingResult billingResult, List<ProductDetails> skuDetailsList) {
        Logger.tag("TEST").info("Setting up In-app Billing onSkuDetailsResponse:INAPP: %s", billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (ProductDetails details : skuDetailsList) {
                productDetails.put(details.getProductId(), details);
                inAppDetails.put(details.getProductId(), details);
                Logger.tag("TEST").info("Setting up In-app Billing onSkuDetailsResponse:INAPP:SKU: %s", details.getProductId());
            }
            inAppSource.postValue(inAppDetails);
            inAppRequested = false;
            inAppLoaded = true;
        } else {
            inAppLoaded = false;
            // On a disconnect, connect() decides whether to rebuild or reconnect.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                connect(context);
            }
        }
    }

    /**
     * Mirrors onInAppDetailsResponse for subscriptions. A failure while filling the maps is only
     * printed, and the type is still marked loaded.
     */
    private static void onSubsDetailsResponse(Context context, BillingResult billingResult, List<ProductDetails> skuDetailsList) {
        Logger.tag("TEST").info("Setting up In-app Billing onSkuDetailsResponse:SUBS: " + billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            try {
                for (ProductDetails details : skuDetailsList) {
                    productDetails.put(details.getProductId(), details);
                    subscriptionDetails.put(details.getProductId(), details);
                    Logger.tag("TEST").info("Setting up In-app Billing onSkuDetailsResponse:SUBS:SKU: %s", details.getProductId());
                }
                subscriptionsSource.postValue(subscriptionDetails);
            } catch (Exception e) {
                e.printStackTrace();
            }
            subsLoaded = true;
            subsRequested = false;
        } else {
            subsLoaded = false;
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                connect(context);
            }
        }
    }

    /**
     * Blocks its executor thread. While there is no current user, the uid is 0 or the user is
     * updating, it sleeps one second per pass. Once the user is ready, each product is sent to
     * purchaseProduct, a success processes the purchase, and count is set to 0 so the loop ends
     * after one more sleep. With count starting at 10, the loop stops after 11 decrements, about
     * 11 seconds, if nothing succeeds.
     */
    private static void waitForPurchaseVerification(Purchase purchase) {
        int count = 10; //every second

        while (true) {
            if (ChocoApplication.getInstance().getDataManager().getCurrentUser() == null || ChocoApplication.getInstance().getDataManager().getCurrentUser().uid == 0 || ChocoApplication.getInstance().getDataManager().getCurrentUser().isUpdating()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ignored) {
                }
                count--;
                if (count < 0) {
                    break;
                }
                continue;
            }

            for (String sku : purchase.getProducts()) {
                if (ChocoApplication.getInstance().getDataManager().purchaseProduct(sku, purchase.getPurchaseToken()).success) {
                    processPurchase(purchase);
                    count = 0;
                }
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException ignored) {
            }
            count--;
            if (count < 0) {
                break;
            }
        }

        purchasePolling = false;
    }

    /**
     * On OK, the order id of each purchased subscription is stored, and a verification loop starts
     * unless there is no user or the user skips purchase checks. A non-OK result clears the stored
     * id. An OK result with no purchases leaves it unchanged.
     */
    private static void onSubsPurchasesQueried(final BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    AppPreferences.setSkuId(purchase.getOrderId());

                    if (ChocoApplication.getInstance().getDataManager().getCurrentUser() == null || ChocoApplication.getInstance().getDataManager().getCurrentUser().skipPurchaseCheck) {
                        continue;
                    }
                    purchasePolling = true;

                    Application.executorService.execute(() -> waitForPurchaseVerification(purchase));
                }
            }
        } else {
            AppPreferences.setSkuId(null);
        }
    }

    /**
     * With no user, or when checks are skipped, unacknowledged purchases are consumed locally.
     * Otherwise they are confirmed with the server with no callback, so no UI is notified.
     */
    private static void onInAppPurchasesQueried(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (ChocoApplication.getInstance().getDataManager().getCurrentUser() == null || ChocoApplication.getInstance().getDataManager().getCurrentUser().skipPurchaseCheck) {
                        if (!purchase.isAcknowledged()) {
                            processPurchase(purchase);
                        }
                    } else {
                        ChocoApplication.getInstance().getDataManager().confirmPurchaseAsync(purchase, 3, null);
                    }
                }
            }
        }
    }
}
