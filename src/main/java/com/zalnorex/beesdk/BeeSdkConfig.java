package com.zalnorex.beesdk;

/**
 * SDK build switches
 */
public class BeeSdkConfig {
    public static boolean isDebug = false;
}
