/*
 * Provides the draggable floating icon view. It inflates its layout into itself and records the
 * icon's declared size. Every down, move and up touch is forwarded to the shared
 * BeeFloatBarWindowManager obtained for the activity, which handles the drag. Other touch actions
 * are not forwarded but are still consumed.
 */
package com.zalnorex.beesdk.floatbar;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalnorex.beesdk.utils.BeeSdkLog;
import com.zalnorex.beesdk.utils.ResourceUtil;

public class BeeFloatBar extends LinearLayout {

    private static String logTag = BeeFloatBar.class.getName();
    private BeeFloatBarWindowManager touchHandler;
    private ImageView iconView;
    public int iconWidth;
    public int iconHeight;

    public BeeFloatBar(Activity context) {
        this(context , null);
    }

    public BeeFloatBar(Activity context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "bee_floatbar_layout"),
                this);
        iconView = (ImageView) findViewById(ResourceUtil.getViewId(context,"float_icon"));

        // These are the raw layout parameter values, so a wrap_content or match_parent setting
        // gives the matching negative constant, not a pixel size.
        iconWidth = iconView.getLayoutParams().width;
        iconHeight = iconView.getLayoutParams().height;

        touchHandler = BeeFloatBarWindowManager.getInstance(context);
    }

    public ImageView getImageView(){
        return  this.iconView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                BeeSdkLog.d(logTag,"ACTION_DOWN");
                touchHandler.onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                touchHandler.onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                BeeSdkLog.d(logTag,"ACTION_UP");
                touchHandler.onTouchUp(event);
                break;
        }
        // Returning true for every action keeps this view as the gesture's target, so later MOVE
        // and UP events reach it.
        return true;
    }
}
