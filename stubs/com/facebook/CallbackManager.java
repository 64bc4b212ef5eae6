// Stand-in for the Facebook Login SDK (com.facebook, not served here).
// Hands a login result to the callback registered for its request code: a result Intent that
// carries "access_token" is a success, anything else a cancel.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    void register(int requestCode, FacebookCallback<?> callback);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                private final Map<Integer, FacebookCallback<?>> callbacks = new HashMap<>();

                @Override
                public void register(int requestCode, FacebookCallback<?> callback) {
                    callbacks.put(requestCode, callback);
                }

                @SuppressWarnings({"unchecked", "rawtypes"})
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    FacebookCallback callback = callbacks.get(requestCode);
                    if (callback == null) {
                        return false;
                    }
                    String token = data == null ? null : data.getStringExtra("access_token");
                    if (token == null || token.isEmpty()) {
                        callback.onCancel();
                        return true;
                    }
                    AccessToken accessToken = new AccessToken(token, System.currentTimeMillis() + 3600 * 1000L);
                    AccessToken.setCurrentAccessToken(accessToken);
                    callback.onSuccess(new com.facebook.login.LoginResult(accessToken));
                    return true;
                }
            };
        }
    }
}
