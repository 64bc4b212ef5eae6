/*
 * Payment callbacks: one reports an obtained order id with custom data, the other the payment
 * result.
 */
package com.melvetro.unisdk.listener;

public interface UniPayCallback {
    void OnGetOrderIdSuccess(String orderId, int code, String customData);

    void OnPayCallback(String data, int code);
}
