/*
 * Reads files from the APK assets, either text decoded as UTF-8 or an image as a Drawable, logging
 * any exception and returning a fallback ("" or null) instead of throwing.
 */
package com.melvetro.unisdk.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * assets 资源读取工具
 */
public class DrawableLoader {

    private static String TAG = "DrawableLoader";

    /**
     * 读取 assets 下的文本文件，不存在时返回 ""
     */
    public static String readFile(Context context, String fileName) {
        try {
            InputStream is = context.getAssets().open(fileName);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Copies the asset in 1 KB chunks until read returns -1 at end of stream.
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            is.close();
            return bos.toString("UTF-8");
        } catch (Exception e) {
            // Any exception, not only a missing asset, is logged as not found and turned into "".
            UniSdkLog.e(TAG, "readFile: " + fileName + " not found");
            return "";
        }
    }

    /**
     * 从 assets 读取图片，不存在时返回 null
     */
    public static Drawable loadDrawable(Context context, String fileName) {
        try {
            InputStream is = context.getAssets().open(fileName);
            // Whatever createFromStream gives back, including null for undecodable data, is
            // returned unchecked.
            Drawable drawable = Drawable.createFromStream(is, fileName);
            is.close();
            return drawable;
        } catch (Exception e) {
            UniSdkLog.e(TAG, "loadDrawable: " + fileName + " not found");
            return null;
        }
    }
}
