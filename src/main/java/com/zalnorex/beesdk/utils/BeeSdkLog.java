/*
 * Each log method adds the prefix "BeeSdk: " to the caller's tag and puts a fixed placeholder in
 * place of a null message. No method writes anything while the shared switch is off.
 */
package com.zalnorex.beesdk.utils;

import android.util.Log;

/**
 Log tool wrapping android.util.Log with a common tag prefix,
 can be switched off.
 日志工具，封装android.util.Log并添加统一的标签前缀，
 可关闭。
*/
public class BeeSdkLog {
	private static String logTag = "BeeSdk";
	/**
	 * One static switch for all callers, so setOpenLog(false) silences every level at once until
	 * it is turned back on.
	 */
	private static boolean openLog = true;
	
	// debug log
	public static void d(String tag, String text) {
		if (openLog) {
			// The placeholder means a null message still produces a visible line instead of being
			// passed on as null.
			if (null == text) {
				text = "msg is empty";
			}
			// For example, tag "BeeInitData" with text "setCodaPay:true" is logged under the tag
			// "BeeSdk: BeeInitData".
			Log.d(logTag + ": " + tag, text);
		}
	}

	// err log
	public static void e(String tag, String text) {
		if (openLog) {
			if (null == text) {
				text = "msg is empty";
			}
			Log.e(logTag + ": " + tag, text);
		}
	}

	// err log
	public static void e(String tag, String text, Throwable throwable) {
		if (openLog) {
			if (null == text) {
				text = "msg is empty";
			}
			// This overload also passes the throwable, so android.util.Log prints its stack trace
			// after the text.
			Log.e(logTag + ": " + tag, text, throwable);
		}
	}

	// information log
	public static void i(String tag, String text) {
		if (openLog) {
			if (null == text) {
				text = "msg is empty";
			}
			Log.i(logTag + ": " + tag, text);
		}
	}

	public static void setOpenLog(boolean bOpenLog) {
		openLog = bOpenLog;
	}

    // verbose log
    public static void v(String tag, String text) {
        if (openLog) {
            if (null == text) {
                text = "msg is empty";
            }
            Log.v(logTag + ": " + tag, text);
        }
    }

    // warning log
    public static void w(String tag, String text) {
        if (openLog) {
            if (null == text) {
                text = "msg is empty";
            }
            Log.w(logTag + ": " + tag, text);
        }
    }
}
