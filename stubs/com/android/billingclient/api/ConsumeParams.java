// Stand-in for Google Play Billing (com.android.billingclient, not served here).
package com.android.billingclient.api;

public class ConsumeParams {
    private String purchaseToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static class Builder {
        private final ConsumeParams params = new ConsumeParams();

        public Builder setPurchaseToken(String token) {
            params.purchaseToken = token;
            return this;
        }

        /**
         * build() skips the library's check that a purchase token is set.
         */
        public ConsumeParams build() {
            return params;
        }
    }
}
