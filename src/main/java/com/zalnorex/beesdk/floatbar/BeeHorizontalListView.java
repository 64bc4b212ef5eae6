/*
 * Plain ListView subclass with only the constructor layout inflation uses.
 */
package com.zalnorex.beesdk.floatbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List of the float menu entries
 */
public class BeeHorizontalListView extends ListView {

    public BeeHorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
