/*
 * Wraps the AppsFlyer SDK singleton for the rest of the SDK. init builds a conversion listener
 * that only writes attribution and conversion data to the debug or error log. It then initialises
 * and starts tracking with the application context and turns the SDK's own debug logging off.
 * logEvent and setUserId forward straight to the same singleton.
 */
package com.zalnorex.beesdk.analytics;

import android.app.Activity;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.zalnorex.beesdk.utils.BeeSdkLog;

import java.util.Map;

public class AppsFlyerHelper {
    private static final String TAG = AppsFlyerHelper.class.getName();

    public static void init(Activity ctx, String devKey){
        final AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet()) {
                    BeeSdkLog.d(TAG, "attribute: " + attrName + " = " + attributionData.get(attrName));
                }
            }
            @Override
            public void onAttributionFailure(String s) {
                BeeSdkLog.e(TAG, "onAttributionFailure"+ s);
            }
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    BeeSdkLog.d(TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                BeeSdkLog.e(TAG, "error getting conversion data: " + errorMessage);
            }
        };

        // init receives the application context and start receives the Application, so neither
        // call keeps a reference to the passed activity.
        AppsFlyerLib.getInstance().init(devKey, conversionListener, ctx.getApplicationContext());
        AppsFlyerLib.getInstance().start(ctx.getApplication());
        AppsFlyerLib.getInstance().setDebugLog(false);
    }

    public static void logEvent(Activity ctx, String event, Map<String, Object> eventValue){
        AppsFlyerLib.getInstance().logEvent(ctx, event, eventValue);
    }

    public static void setUserId(final String user_id){
        AppsFlyerLib.getInstance().setCustomerUserId(user_id);
    }

}
