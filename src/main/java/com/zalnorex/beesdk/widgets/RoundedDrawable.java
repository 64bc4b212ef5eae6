package com.zalnorex.beesdk.widgets;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/**
 * Rounded rectangle of one colour (0xRRGGBB, drawn opaque) with an optional border
 *
 * 圆角背景
 */
public class RoundedDrawable extends GradientDrawable {

    public RoundedDrawable(Context context, int color, int radius, int borderWidth) {
        setShape(RECTANGLE);
        setColor(0xFF000000 | color);
        setCornerRadius(radius);
        if (borderWidth > 0) {
            setStroke(borderWidth, 0xFFCCCCCC);
        }
    }
}
