/*
 * Looks up resource ids by name at run time. Each method asks Resources.getIdentifier for the name
 * under one resource type in the app's own package, and a name that is not found yields 0. For
 * example, getStringId(ctx, "tip_error_code_sys") is how showErrorTip finds its toast text.
 */
package com.zalnorex.beesdk.utils;

import android.content.Context;
import android.util.Log;

public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getArrayId(Context context, String name) {
        return context.getResources().getIdentifier(name, "array", context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getStyleId(Context context, String name) {
        return context.getResources().getIdentifier(name, "style", context.getPackageName());
    }

    public static int getViewId(Context context, String name) {
        final String logTag = "ResourceUtil";
        if(context.getResources() == null)
            Log.i(logTag,"getResources == null");
        // The type "id" resolves view ids declared in layouts, for use with findViewById.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color", context.getPackageName());
    }

    public static int getAnimId(Context context, String name) {
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }

}
