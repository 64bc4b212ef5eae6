// Stand-in for the AppsFlyer analytics SDK (not served here): logs what it is given through
// android.util.Log under the tag "AppsFlyer"; nothing leaves the machine.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static AppsFlyerLib instance;
    private String devKey;
    private String customerUserId;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    /**
     * The conversion listener given to init is never called, unlike the AppsFlyer SDK, which
     * reports conversion and attribution data to it.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        Log.i(TAG, "init " + devKey);
        return this;
    }

    public void start(Application application) {
        Log.i(TAG, "start " + devKey);
    }

    public void setDebugLog(boolean debug) {
        Log.i(TAG, "debug log " + debug);
    }

    public void setCustomerUserId(String userId) {
        customerUserId = userId;
        Log.i(TAG, "customer user id " + userId);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "event " + eventName + " " + eventValues + " user " + customerUserId);
    }
}
