// Stand-in for the Facebook Login SDK (com.facebook, not served here).
// It keeps the app id and settings; nothing leaves the machine.
package com.facebook;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class FacebookSdk {
    private static String applicationId;
    private static boolean initialized;
    private static boolean debugEnabled;
    private static boolean advertiserIdCollection = true;
    private static final Set<LoggingBehavior> loggingBehaviors = new HashSet<>();

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    /**
     * Only sets the flag, unlike the Facebook SDK, which also loads the app id from the manifest
     * here.
     */
    public static void sdkInitialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        advertiserIdCollection = enabled;
    }
}
