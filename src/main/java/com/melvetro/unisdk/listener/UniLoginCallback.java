/*
 * Receives the login result as data text plus an integer status code.
 */
package com.melvetro.unisdk.listener;

public interface UniLoginCallback {
    void OnLoginCallback(String data, int code);
}
