// Stand-in for com.android.billingclient.api.Purchase (Play Billing): a purchase as the stand-in
// BillingClient reports it, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final String orderId;
    private final ArrayList<String> products = new ArrayList<>();
    private final int purchaseState;
    private final String purchaseToken;
    private final boolean acknowledged;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject object = new JSONObject(jsonPurchaseInfo);
        orderId = object.optString("orderId");
        // Throws JSONException when "products" is absent, while Play Billing reads "productIds" or
        // a single "productId".
        JSONArray productIds = object.getJSONArray("products");
        for (int i = 0; i < productIds.length(); i++) {
            products.add(productIds.getString(i));
        }
        purchaseState = object.getInt("purchaseState");
        purchaseToken = object.getString("purchaseToken");
        acknowledged = object.optBoolean("acknowledged");
    }

    public String getOrderId() {
        return orderId;
    }

    public List<String> getProducts() {
        return products;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(products);
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public @interface PurchaseState {
        int PURCHASED = 1;
    }
}
