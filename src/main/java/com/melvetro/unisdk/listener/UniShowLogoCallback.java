/*
 * Receives the result of showing a logo, as data text plus a status code.
 */
package com.melvetro.unisdk.listener;

public interface UniShowLogoCallback {
    void onShowLogoCallback(String data, int code);
}
