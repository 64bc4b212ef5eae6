package com.zalnorex.beesdk.floatbar;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Puts floating views on the activity's content frame instead of a system window
 *
 * 悬浮视图管理：添加到 Activity 的内容布局上
 */
public class FloatBarManager {

    private static FloatBarManager instance;

    public static synchronized FloatBarManager getInstance() {
        if (instance == null) {
            instance = new FloatBarManager();
        }
        return instance;
    }

    public void addView(Activity activity, View view) {
        removeView(view);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP));
    }

    public void removeView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Places the view at (x, y) from the frame's top-left corner with the given size
     */
    public void updateViewLayout(View view, int x, int y, ViewGroup.LayoutParams params) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(params.width, params.height,
                Gravity.LEFT | Gravity.TOP);
        lp.leftMargin = x;
        lp.topMargin = y;
        view.setLayoutParams(lp);
    }
}
