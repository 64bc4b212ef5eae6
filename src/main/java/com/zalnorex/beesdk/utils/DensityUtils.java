/*
 * Converts dp to whole pixels using the display's density factor.
 */
package com.zalnorex.beesdk.utils;

import android.content.Context;

public class DensityUtils {

    /**
     * dp 转 px
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The +0.5 rounds up: 3 dp at density 1.5 gives 4.5, then 5.0, then 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
