// Stand-in for Google Play Billing (com.android.billingclient, not served here).
// A purchase as its JSON describes it: orderId, purchaseToken, productId, purchaseState (1 is
// PURCHASED), acknowledged, obfuscatedProfileId.
package com.android.billingclient.api;

import java.util.List;

import org.json.JSONObject;

public class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static class AccountIdentifiers {
        private final String profileId;

        AccountIdentifiers(String profileId) {
            this.profileId = profileId;
        }

        public String getObfuscatedProfileId() {
            return profileId;
        }
    }

    public static class PurchasesResult {
        private final BillingResult result;
        private final List<Purchase> purchases;

        public PurchasesResult(BillingResult result, List<Purchase> purchases) {
            this.result = result;
            this.purchases = purchases;
        }

        public int getResponseCode() {
            return result.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }

    private final String json;
    private final String signature;
    private final JSONObject parsed;

    public Purchase(String json, String signature) throws org.json.JSONException {
        this.json = json;
        this.signature = signature;
        this.parsed = new JSONObject(json);
    }

    public String getOriginalJson() {
        return json;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return parsed.optString("orderId");
    }

    public String getPurchaseToken() {
        return parsed.optString("purchaseToken");
    }

    public String getSku() {
        return parsed.optString("productId");
    }

    /**
     * Returns the stored number as is, and 0 when it is absent; the library reports PENDING for a
     * stored 4 and PURCHASED for anything else.
     */
    public int getPurchaseState() {
        return parsed.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }

    public boolean isAcknowledged() {
        return parsed.optBoolean("acknowledged");
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return parsed.has("obfuscatedProfileId") ? new AccountIdentifiers(parsed.optString("obfuscatedProfileId")) : null;
    }
}
