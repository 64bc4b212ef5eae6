/*
 * WebView subclass that only adds the two-argument constructor used when inflating from layout
 * XML.
 */
package com.zalnorex.beesdk.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView of the web pay screen
 */
public class BeeProgressWebView extends WebView {

    public BeeProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
