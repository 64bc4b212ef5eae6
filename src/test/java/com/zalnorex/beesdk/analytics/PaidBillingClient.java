/*
 * Overrides the Google Play BillingClient so a test can drive the paid path with set answers. The
 * purchase flow posts its result to the main looper, where it builds one purchased Purchase or
 * reports the set error. Consume and purchase queries answer at once from the fields below, so a
 * test sets those fields before it acts and reads consumeCalls afterwards.
 */
package com.zalnorex.beesdk.analytics;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tests only: a billing client that takes the player's money. The stand-in in stubs/ never does;
 * a test puts this one in GooglePayManager's place to see the paid path.
 */
class PaidBillingClient extends BillingClient {
    /** what the purchase flow answers: OK delivers a PURCHASED purchase */
    int flowResult = BillingResponseCode.OK;
    /**
     * Response code handed to each consume listener.
     */
    int consumeResult = BillingResponseCode.OK;
    /**
     * When false, every product lookup fails with ERROR and an empty list instead of going to the
     * base client.
     */
    boolean knowsProducts = true;
    /** the order id the purchase carries; null takes the one the flow was given */
    String orderIdOverride;
    /**
     * Purchases that queryPurchases reports, copied on each call so that callers cannot change
     * this list.
     */
    final List<Purchase> owned = new ArrayList<>();
    /**
     * Counts consumeAsync calls, so a test can tell whether a purchase was consumed and how many
     * times.
     */
    int consumeCalls;

    PaidBillingClient(PurchasesUpdatedListener listener) {
        super(listener);
    }

    /**
     * Builds a purchase from JSON whose token is "token-" plus the given order id, with that id in
     * the profile field. A flow result can therefore be matched to its order.
     */
    static Purchase purchase(String sku, String beeOrderId) throws Exception {
        return new Purchase("{\"orderId\":\"GPA.1\",\"purchaseToken\":\"token-" + beeOrderId + "\",\"productId\":\""
                + sku + "\",\"purchaseState\":1,\"acknowledged\":false,\"obfuscatedProfileId\":\"" + beeOrderId + "\"}", "sig");
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        if (knowsProducts) {
            super.querySkuDetailsAsync(params, l);
        } else {
            l.onSkuDetailsResponse(new BillingResult(BillingResponseCode.ERROR, "unknown"), Collections.<SkuDetails>emptyList());
        }
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        // Posting to the main looper makes the listener run after launchBillingFlow has returned,
        // as an asynchronous flow would. The checked exception from purchase is rethrown unchecked
        // because the Runnable cannot throw it.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (flowResult == BillingResponseCode.OK) {
                    String order = orderIdOverride != null ? orderIdOverride : params.getObfuscatedProfileId();
                    listener.onPurchasesUpdated(new BillingResult(flowResult, ""),
                            Collections.singletonList(purchase(params.getSkuDetails().getSku(), order)));
                } else {
                    // A result other than OK reaches the listener with a null purchase list.
                    listener.onPurchasesUpdated(new BillingResult(flowResult, ""), null);
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The launch itself always reports OK, whatever flowResult is; the outcome arrives only
        // through the listener.
        return new BillingResult(BillingResponseCode.OK, "");
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        consumeCalls++;
        l.onConsumeResponse(new BillingResult(consumeResult, ""), params.getPurchaseToken());
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(owned));
    }
}
