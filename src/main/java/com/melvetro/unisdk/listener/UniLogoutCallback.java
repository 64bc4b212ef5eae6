/*
 * Receives the logout result; GameActivity compares its code with COMMON_SUCCESS before reloading.
 */
package com.melvetro.unisdk.listener;

public interface UniLogoutCallback {
    void OnLogoutCallback(String data, int code);
}
