/*
 * Drives in-app purchases through the Play Billing client and confirms each one with the game
 * server before consuming it. startPurchase looks up the product details and launches the billing
 * flow, and the results arrive in onPurchasesUpdated. Each purchased, unacknowledged item then
 * passes through handlePurchase, verifyPurchase (a server request, retried) and consumePurchase
 * (retried), ending in PayCallback.onPaySuccess or a failure callback. queryPurchases replays the
 * same path for purchases Play still holds, throttled by queryInProgress and lastQueryTime.
 * Billing calls go through runWhenReady, which connects first when the connected flag is false.
 */
package com.zalnorex.beesdk.analytics;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.melvetro.unisdk.utils.UniSdkLog;
import com.zalnorex.beesdk.network.Constants;
import com.zalnorex.beesdk.network.WebTask2;
import com.zalnorex.beesdk.network.WebTaskListener2;
import com.zalnorex.beesdk.platform.BeeSdkBasePlatform;
import com.zalnorex.beesdk.store.GooglePayOrderDao;
import com.zalnorex.beesdk.utils.BeeCommonUtils;
import com.zalnorex.beesdk.utils.BeeSdkLog;
import com.zalnorex.beesdk.utils.ResourceUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the billing client's purchases listener in the constructor, so onPurchasesUpdated
 * receives the outcome of each launchBillingFlow call.
 */
public class GooglePayManager implements PurchasesUpdatedListener {

    private String TAG = "BeeGooglePayBillingManager";

    /**
     * Sorts the flow outcome three ways. OK with a non-null list hands the whole list to the
     * caller, then verifies each purchase with isQuery false. A user cancel reports category 2.
     * Any other code reports category 3.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            payCallback.onPurchasesUpdated(purchases);
            BeeSdkLog.i(TAG, "onPurchasesUpdated total num:" + purchases.size());
            for (Purchase purchase : purchases) {
                handlePurchase(purchase, false);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            //canceled
            PayFailure payFailure = new PayFailure();
            payFailure.errorCode = billingResult.getResponseCode();
            payFailure.category = 2;
            payCallback.onGooglePayFail(payFailure);
            BeeSdkLog.i(TAG, "onPurchasesUpdated() - user cancelled the purchase");
        } else {
            BeeSdkLog.e(TAG, "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
            // An already-owned item means an earlier purchase was never consumed, so a purchase
            // query is started to push it through verification before the failure is reported.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                queryPurchases();
            }
            PayFailure payFailure = new PayFailure();
            payFailure.errorCode = billingResult.getResponseCode();
            payFailure.category = 3;
            payCallback.onGooglePayFail(payFailure);
        }
    }

    /**
     * Posts the purchase token, SDK order id, game id, product id, session id and, when known, the
     * server id to the pay URL, and consumes the purchase only after the server replies.
     * verifyLeft counts the retries left: starting from 2, a timeout or a failed reply re-sends
     * with 1, then 0. At most three requests go out before onBeeServerVerifyFail.
     */
    private void verifyPurchase(final Purchase purchase, final String orderId,
                                final int verifyLeft, final boolean isQuery) {
        BeeSdkLog.d(TAG, purchase.getOrderId() + "," + orderId);

        final String serverId = BeeSdkBasePlatform.getInstance().getBeeInitData().getServerId();
        // With neither a server id nor an order id no request is sent; the purchase stays
        // unconsumed and the query flag is released so a later queryPurchases can pick it up
        // again.
        if ("".equals(serverId) && "".equals(orderId)) {
            clearQueryFlag();
            return;
        }

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", purchase.getPurchaseToken());
        params.put("order_id", orderId);
        params.put("game_id", BeeSdkBasePlatform.getInstance().getGameId());
        if (!"".equals(serverId)) {
            params.put("server_id", serverId);
        }
        params.put("product_id", purchase.getSku());
        params.put("sid",
                BeeCommonUtils.getSharedString(BeeCommonUtils.currentActivity, BeeCommonUtils.sessionIdKey));

        WebTask2 task = new WebTask2(BeeCommonUtils.currentActivity, new WebTaskListener2() {

            public void onWebTaskFinish(int what, String ret, int error_code) {
                BeeCommonUtils.dismissLoadingDialog();
                // -3322 is the error code this method and SocialLoginManager answer with the
                // network-timeout tip; here it is first retried while verifyLeft is above zero.
                if (error_code == -3322) {
                    if (verifyLeft > 0) {
                        verifyPurchase(purchase, orderId, verifyLeft - 1, isQuery);
                    } else {
                        BeeSdkLog.e(TAG, "net work timeout ");
                        clearQueryFlag();
                        payCallback.onBeeServerVerifyFail();
                        BeeCommonUtils.showAlert(BeeCommonUtils.currentActivity.getString(ResourceUtil.getStringId(BeeCommonUtils.currentActivity, "tip_network_timeout")), null);
                    }
                    return;
                }

                if (what == Constants.codeGooglePay) {
                    BeeSdkLog.d(TAG, "pay verify ret == " + ret);
                    JSONObject json;
                    try {
                        json = new JSONObject(ret);
                        int ret_code = json.getInt("ret");
                        // The boolean returned by showErrorTip picks the branch: true leads to
                        // consuming the purchase, false to the failure handling below.
                        boolean showed = BeeCommonUtils.showErrorTip(BeeCommonUtils.currentActivity, ret_code);
                        if (!showed) {
                            BeeSdkLog.e(TAG, "server confirm fail code:" + ret_code);
                            // Codes 4, 5 and 6 trigger quickLogin instead of a retry. The query
                            // flag stays set, so queryPurchases stays blocked until its 20 s
                            // window lapses.
                            if (ret_code == 4 || ret_code == 5 || ret_code == 6) {
                                BeeSdkBasePlatform.getInstance().quickLogin(BeeCommonUtils.currentActivity);
                            } else {
                                if (verifyLeft > 0) {
                                    verifyPurchase(purchase, orderId, verifyLeft - 1, isQuery);
                                } else {
                                    clearQueryFlag();
                                    payCallback.onBeeServerVerifyFail();
                                }
                            }

                        } else {
                            // Consuming gets its own retry budget of 2, separate from the verify
                            // retries already spent.
                            consumePurchase(purchase, orderId, 2, isQuery);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        }, Constants.codeGooglePay);
        try {
            task.setParams(params);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The reply reaches the listener above with what equal to Constants.codeGooglePay, the
        // only value it acts on after the timeout check.
        task.start(BeeCommonUtils.getInstance().getGooglePayUrl());
    }

    /**
     * Filters what reaches server verification. A purchase not in PURCHASED state, such as a
     * pending one, is reported as a category 4 failure when it came from a live flow and skipped
     * silently when found by query. An acknowledged purchase is skipped in both cases.
     */
    private void handlePurchase(Purchase purchase, boolean isQuery) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            if (!isQuery) {
                PayFailure payFailure = new PayFailure();
                payFailure.errorCode = BillingClient.BillingResponseCode.ERROR;
                payFailure.category = 4;
                payCallback.onGooglePayFail(payFailure);
            }
            return;
        }

        // Verify the purchase.
        // Ensure entitlement was not already granted for this purchaseToken.
        if (!purchase.isAcknowledged()) {
            // Marking the query as started holds off repeated queryPurchases calls until verify
            // or consume finishes or 20 s pass.
            markQueryStarted();
            String beeOrderId = "";

            if (purchase.getAccountIdentifiers() != null) {
                beeOrderId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            }


            if ("".equals(beeOrderId)) {
                AppsFlyerHelper.logEvent(BeeCommonUtils.currentActivity,
                        isQuery ? "query_pay_orderId_not_found" + "_query" :
                                "query_pay_orderId_not_found", null);
                BeeSdkLog.e(TAG, "get beeOrderId error");
            }
            verifyPurchase(purchase, beeOrderId, 2, isQuery);
        }
    }

    // Runs the request right away when connected, otherwise connects first.
    private void runWhenReady(Runnable runnable) {
        if (connected) {
            runnable.run();
        } else {
            connect(runnable, false);
        }
    }

    /**
     * onReady runs only after an OK setup result. On any other result it is not run and only an
     * analytics event is logged, with a name built from the flags: for example, show_error true
     * and code 3 give pay_err_connect_google_server_fail_init_3.
     */
    private void connect(final Runnable onReady, final boolean show_error) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                BeeSdkLog.d(TAG, "Setup finished. Response code: " + billingResult.getResponseCode());
                UniSdkLog.d(TAG, "onBillingSetupFinished");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    if (onReady != null) {
                        onReady.run();
                    }
                } else {
                    String eventName = "pay_err_connect_google_server_fail";
                    if (show_error) {
                        eventName += "_init";
                    }
                    eventName += "_" + billingResult.getResponseCode();

                    AppsFlyerHelper.logEvent(BeeCommonUtils.currentActivity, eventName, null);
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
                // Clearing the flag makes the next runWhenReady reconnect instead of calling the
                // disconnected client.
                connected = false;
                UniSdkLog.d(TAG, "onBillingServiceDisconnected");
                AppsFlyerHelper.logEvent(BeeCommonUtils.currentActivity, "pay_err_billing_disconnect", null);
            }
        });
    }

    /**
     * Consumes the purchase so the product can be bought again. On success it releases the query
     * flag, deletes the local order record keyed by Google's order id, and passes the SDK order id
     * and product id to onPaySuccess as callback JSON. Failures retry with verifyLeft minus one;
     * starting from 2, that gives at most three consume calls before onConsumeFail.
     */
    private void consumePurchase(final Purchase purchase, final String orderId,
                                 final int verifyLeft, final boolean isQuery) {
        // Consume the purchase async
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Handle the success of the consume operation.
                    BeeSdkLog.i(TAG, "pay Consume ");
                    clearQueryFlag();
                    GooglePayOrderDao od = new GooglePayOrderDao(BeeCommonUtils.currentActivity);
                    od.deleteOrder(purchase.getOrderId());
                    Map<String, String> m = new HashMap<String, String>();
                    m.put("order_id", orderId);
                    m.put("product_id", purchase.getSku());
                    BeeSdkLog.i("consumeAsync", purchase.getOriginalJson());
                    payCallback.onPaySuccess(BeeCommonUtils.getInstance().buildCallbackJson("", m));
                    if (isQuery) {
                        // Repairs found by query are logged under different event names depending
                        // on whether the SDK order id was known.
                        AppsFlyerHelper.logEvent(BeeCommonUtils.currentActivity,
                                "".equals(orderId) ? "query_pay_server_repair_success" :
                                        "query_pay_repair_success",
                                null);
                    }
                } else {
                    if (verifyLeft > 0) {
                        consumePurchase(purchase, orderId, verifyLeft - 1, isQuery);
                    } else {
                        clearQueryFlag();
                        payCallback.onConsumeFail();
                    }
                    BeeSdkLog.e(TAG, "pay Consume: " + billingResult.getResponseCode() +
                            "  ,msg:" + billingResult.getDebugMessage());
                }
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * category tells which path failed: 1 is the product lookup, 2 a user cancel, 3 another flow
     * error (also the default), and 4 a purchase not in PURCHASED state. errorCode carries the
     * billing response code, or ERROR for category 4.
     */
    public static class PayFailure {
        public int category = 3;
        public int errorCode = 0;
    }

    /**
     * Listener to the updates that happen when query skus of a product.
     */
    public interface SkuQueryCallback {
        void queryFail();

        void onSkuDetails(SkuDetails skuDetails);
    }

    private final PayCallback payCallback;
    private BillingClient billingClient;


    /**
     * Set only by a successful setup and cleared on disconnect; runWhenReady reads it to decide
     * whether to connect first.
     */
    private boolean connected = false;

    /**
     * lastQueryTime and queryInProgress together throttle queryPurchases: a call is skipped only
     * while a verification started less than 20000 ms ago is still marked in progress.
     */
    private long lastQueryTime = 0;
    private boolean queryInProgress = false;

    /**
     * Called from handlePurchase for each unacknowledged purchase, so the 20 s window restarts
     * with every purchase sent to verification.
     */
    private void markQueryStarted() {
        queryInProgress = true;
        lastQueryTime = System.currentTimeMillis();
    }

    private void clearQueryFlag() {
        queryInProgress = false;
    }

    /**
     * Forces a query even inside the 20 s window by clearing the in-progress flag first, since the
     * time stamp alone cannot block a query.
     */
    public void refreshPurchases() {
        queryInProgress = false;
        queryPurchases();
    }

    private Activity activity;

    /**
     * Builds a client with pending purchases enabled and this object as the purchases listener. It
     * then connects with show_error true, so setup failures are logged with the _init suffix.
     * onBillingClientSetupFinished fires only on an OK setup.
     */
    public GooglePayManager(final Activity activity, final PayCallback callback) {
        BeeSdkLog.d("BeeGooglePayBillingManager", "Creating Billing client.");

        this.activity = activity;
        this.payCallback = callback;

        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases()
                .setListener(this).build();
        BeeSdkLog.d(TAG, "Starting setup.");

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        connect(new Runnable() {
            @Override
            public void run() {
                callback.onBillingClientSetupFinished();
                BeeSdkLog.d(TAG, "Setup successful.");
            }
        }, true);
    }

    /**
     * Initiate the billing flow for an in-app purchase or subscription.
     */
    public void launchPurchaseFlow(final SkuDetails skuDetails) {
        // Get the billingResult response code to know the result.
        // 7:ITEM_ALREADY_OWNED 检查是否有未上报的订单

        runWhenReady(new Runnable() {
            @Override
            public void run() {
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .setObfuscatedProfileId(BeeCommonUtils.getInstance().getOrderInfo().getOrderId())
                        .setObfuscatedAccountId(BeeCommonUtils.getInstance().getOrderInfo().getOrderId())
                        .build();

                BillingResult result = billingClient.launchBillingFlow(activity, flowParams);

                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    BeeSdkLog.e(TAG, "launchBillingFlow Code:" + result.getResponseCode());
                    AppsFlyerHelper.logEvent(BeeCommonUtils.currentActivity, "pay_err_launch_flow_" + result.getResponseCode(), null);
                }
                if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    queryPurchases();
                }
            }
        });

    }

    /**
     * Looks up one in-app product and launches the flow with the first detail returned. A null or
     * empty list is reported as a category 1 failure carrying the lookup's response code.
     */
    public void startPurchase(String productId) {
        List<String> skuList = new ArrayList<String>();
        skuList.add(productId);

        querySkus(skuList, BillingClient.SkuType.INAPP, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<SkuDetails> skuDetailsList) {
                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    launchPurchaseFlow(skuDetailsList.get(0));
                } else {
                    BeeSdkLog.e(TAG, "fail query product");
                    PayFailure payFailure = new PayFailure();
                    payFailure.errorCode = billingResult.getResponseCode();
                    payFailure.category = 1;
                    payCallback.onGooglePayFail(payFailure);
                }
            }
        });
    }

    /**
     * Same lookup as startPurchase, but hands the first detail to the caller's callback instead of
     * buying it; queryFail receives no response code.
     */
    public void querySkuDetails(String productId, SkuQueryCallback callback) {
        List<String> skuList = new ArrayList<String>();
        skuList.add(productId);
        querySkus(skuList, BillingClient.SkuType.INAPP, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult,
                                             List<SkuDetails> skuDetailsList) {
                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                    callback.onSkuDetails(skuDetailsList.get(0));
                } else {
                    callback.queryFail();
                    BeeSdkLog.e(TAG, "querySkuDetails fail query product");
                }
            }
        });
    }

    /**
     * Defers the lookup until the client is connected, then forwards the raw billing result and
     * list to listener unchanged.
     */
    public void querySkus(final List<String> skus, @BillingClient.SkuType final String skuType,
                          final SkuDetailsResponseListener listener) {

        runWhenReady(new Runnable() {
            @Override
            public void run() {

                // Query the SKU details of skuList.
                SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus)
                        .setType(skuType).build();
                billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        listener.onSkuDetailsResponse(billingResult, skuDetailsList);
                    }
                });
            }
        });

    }

    /**
     * For example, a purchase marked at t = 0 blocks calls at t = 5 s, but a call at t = 25 s runs
     * even with the flag still set. When a query runs, expired local order records are deleted
     * first. The in-app purchases are then read synchronously from the client, and each goes
     * through handlePurchase with isQuery true.
     */
    public void queryPurchases() {
        if (System.currentTimeMillis() - lastQueryTime < 20000L && queryInProgress) {
            return;
        }
        BeeSdkLog.i(TAG, "query db data:");
        GooglePayOrderDao od = new GooglePayOrderDao(BeeCommonUtils.currentActivity);
        od.deleteExpiredOrders();
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                final long queryStartTime = System.currentTimeMillis();

                Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

                BeeSdkLog.i(TAG, "Querying purchases elapsed time: "
                        + (System.currentTimeMillis() - queryStartTime) + "ms");
                // Check for INAPP results.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    BeeSdkLog.i(TAG, "queryPurchases total num:" + result.getPurchasesList().size());
                    for (Purchase purchase : result.getPurchasesList()) {
                        handlePurchase(purchase, true);
                    }
                } else {
                    BeeSdkLog.w(TAG, "queryPurchases() got an error response code: "
                            + result.getResponseCode());
                }
            }
        });

    }

    /**
     * onPurchasesUpdated receives the raw list before verification starts, so for a live purchase
     * it fires before onPaySuccess.
     */
    public interface PayCallback {
        void onPaySuccess(String payResult);

        void onGooglePayFail(PayFailure info);

        void onConsumeFail();

        void onBillingClientSetupFinished();

        void onBeeServerVerifyFail();

        void onPurchasesUpdated(List<Purchase> purchases);
    }
}
