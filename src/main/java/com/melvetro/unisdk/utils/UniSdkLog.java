/*
 * Forwards messages to android.util.Log at five levels and prefixes every tag with logTag, so
 * d("Pay", "ok") logs under "UniSdk: Pay". A null message is replaced with fixed text. Each method
 * checks the static openLog flag first, so setOpenLog(false) silences them all.
 */
package com.melvetro.unisdk.utils;

import android.util.Log;

/**
 * 日志处理类
 */
public class UniSdkLog {

    public UniSdkLog() {
        super();
    }

    public static void d(String tag, String msg) {
        if (openLog) {
            Log.d(logTag + ": " + tag, msg == null ? "msg is empty" : msg);
        }
    }

    public static void e(String tag, String msg) {
        if (openLog) {
            Log.e(logTag + ": " + tag, msg == null ? "msg is empty" : msg);
        }
    }

    public static void e(String tag, String msg, Throwable th) {
        if (openLog) {
            Log.e(logTag + ": " + tag, msg == null ? "msg is empty" : msg, th);
        }
    }

    public static void i(String tag, String msg) {
        if (openLog) {
            Log.i(logTag + ": " + tag, msg == null ? "msg is empty" : msg);
        }
    }

    /**
     * One switch shared by all callers. openLog starts true, so logging stays on until this is
     * called with false.
     */
    public static void setOpenLog(boolean flag) {
        openLog = flag;
    }

    public static void v(String tag, String msg) {
        if (openLog) {
            Log.v(logTag + ": " + tag, msg == null ? "msg is empty" : msg);
        }
    }

    public static void w(String tag, String msg) {
        if (openLog) {
            Log.w(logTag + ": " + tag, msg == null ? "msg is empty" : msg);
        }
    }

    private static String logTag = "UniSdk";

    private static boolean openLog = true;

}
