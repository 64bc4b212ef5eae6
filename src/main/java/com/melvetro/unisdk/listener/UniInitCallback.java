/*
 * Receives the SDK initialisation result as data text plus an integer code.
 */
package com.melvetro.unisdk.listener;

public interface UniInitCallback {
    void OnInitCallback(String data, int code);
}
