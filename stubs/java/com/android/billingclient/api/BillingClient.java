// Stand-in for com.android.billingclient.api.BillingClient (Play Billing), a store service that can't be
// had here. It connects at once, gives product details from the catalogue file stubs/billing/catalogue.json
// (read from the working directory) and answers unpaid: no purchases, and every purchase flow ends as
// cancelled by the user. Only a test's own call to setPaid makes a product count as bought.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    static final String CATALOGUE = "stubs/billing/catalogue.json";

    // Product id -> acknowledged, for the products a test has marked paid.
    private static final Map<String, Boolean> paidProducts = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /** For tests: the product counts as bought until it is consumed. */
    public static synchronized void setPaid(String productId) {
        paidProducts.put(productId, false);
    }

    /** For tests: back to unpaid for every product. */
    public static synchronized void clearPaid() {
        paidProducts.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        connectionState = ConnectionState.CONNECTING;
        mainHandler.post(() -> {
            connectionState = ConnectionState.CONNECTED;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public BillingResult isFeatureSupported(String feature) {
        return isReady() ? new BillingResult(BillingResponseCode.OK, "") : disconnected();
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!isReady()) {
            mainHandler.post(() -> listener.onProductDetailsResponse(disconnected(), new ArrayList<>()));
            return;
        }
        Map<String, ProductDetails> catalogue = readCatalogue();
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = catalogue.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        mainHandler.post(() -> listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!isReady()) {
            mainHandler.post(() -> listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>()));
            return;
        }
        Map<String, ProductDetails> catalogue = readCatalogue();
        List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String productId : paidProducts.keySet()) {
                ProductDetails details = catalogue.get(productId);
                if (details != null && details.getProductType().equals(params.productType)) {
                    purchases.add(purchaseOf(productId));
                }
            }
        }
        mainHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), purchases));
    }

    /** The flow "opens" and ends at once: bought if a test marked the product paid, else cancelled. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return disconnected();
        }
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = paidProducts.containsKey(productId) ? purchaseOf(productId) : null;
        }
        mainHandler.post(() -> {
            if (purchase != null) {
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        synchronized (BillingClient.class) {
            String productId = productOf(params.purchaseToken);
            if (paidProducts.containsKey(productId)) {
                paidProducts.put(productId, true);
            }
        }
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        synchronized (BillingClient.class) {
            paidProducts.remove(productOf(params.purchaseToken));
        }
        mainHandler.post(() -> listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK, ""), params.purchaseToken));
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected");
    }

    private static Purchase purchaseOf(String productId) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "order." + productId);
            json.put("products", new JSONArray().put(productId));
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("purchaseToken", "token." + productId);
            json.put("acknowledged", paidProducts.get(productId));
            return new Purchase(json.toString(), "");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String productOf(String purchaseToken) {
        return purchaseToken == null ? null : purchaseToken.substring(purchaseToken.indexOf('.') + 1);
    }

    // A missing or unreadable catalogue is a store with no products.
    private static Map<String, ProductDetails> readCatalogue() {
        Map<String, ProductDetails> catalogue = new HashMap<>();
        try {
            String text = new String(Files.readAllBytes(new File(CATALOGUE).toPath()), StandardCharsets.UTF_8);
            JSONArray products = new JSONObject(text).getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                ProductDetails details = new ProductDetails(products.getJSONObject(i).toString());
                catalogue.put(details.getProductId(), details);
            }
        } catch (Exception ignored) {
        }
        return catalogue;
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
