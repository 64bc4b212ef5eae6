// Stand-in for Google Play Billing (com.android.billingclient, not served here).
// A product as its JSON describes it.
package com.android.billingclient.api;

import org.json.JSONObject;

public class SkuDetails {
    private final String json;
    private final JSONObject parsed;

    public SkuDetails(String json) {
        this.json = json;
        try {
            this.parsed = new JSONObject(json);
        } catch (org.json.JSONException e) {
            // Bad JSON throws IllegalArgumentException here; the library's constructor throws the
            // checked JSONException.
            throw new IllegalArgumentException(e);
        }
    }

    public String getOriginalJson() {
        return json;
    }

    public String getSku() {
        return parsed.optString("productId");
    }

    public long getPriceAmountMicros() {
        return parsed.optLong("price_amount_micros");
    }

    public long getOriginalPriceAmountMicros() {
        return parsed.optLong("original_price_micros", getPriceAmountMicros());
    }

    public String getPriceCurrencyCode() {
        return parsed.optString("price_currency_code");
    }
}
