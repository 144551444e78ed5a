// Stand-in for com.android.billingclient.api.ConsumeParams (Play Billing).
package com.android.billingclient.api;

public final class ConsumeParams {
    String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            params.purchaseToken = purchaseToken;
            return this;
        }

        /**
         * Checks nothing here, while Play Billing throws when no purchase token was set.
         */
        public ConsumeParams build() {
            return params;
        }
    }
}
