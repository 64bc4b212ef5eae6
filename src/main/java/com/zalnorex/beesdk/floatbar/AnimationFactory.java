/*
 * Singleton that makes 200 ms horizontal scale animations about an absolute pivot x and the
 * vertical centre: show variants scale width from 0 to 1, hide variants from 1 to 0, and height
 * always stays at 1. The left and right variants build identical animations, and only the hide
 * variants take a listener.
 */
package com.zalnorex.beesdk.floatbar;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Horizontal scale animations of the float menu about a pivot x
 *
 * 悬浮菜单展开/收起动画
 */
public class AnimationFactory {

    private static final long DURATION = 200;
    private static AnimationFactory instance;

    public static synchronized AnimationFactory getInstance() {
        if (instance == null) {
            instance = new AnimationFactory();
        }
        return instance;
    }

    private Animation scale(float from, float to, int pivotX, Animation.AnimationListener listener) {
        // With Animation.ABSOLUTE, pivotX is a pixel offset from the view's left edge: 0 grows
        // from the left edge, the view's width grows from the right edge.
        ScaleAnimation animation = new ScaleAnimation(from, to, 1f, 1f,
                Animation.ABSOLUTE, pivotX, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(DURATION);
        // A null listener is simply not attached, so callers may pass null.
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        return animation;
    }

    public Animation createLeftShowAnimation(int pivotX) {
        return scale(0f, 1f, pivotX, null);
    }

    /**
     * width is the bar's width span the menu opens over; the scale itself only uses pivotX
     */
    public Animation createRightShowAnimation(int pivotX, int width) {
        return scale(0f, 1f, pivotX, null);
    }

    public Animation createLeftHideAnimation(int pivotX, Animation.AnimationListener listener) {
        return scale(1f, 0f, pivotX, listener);
    }

    public Animation createRightHideAnimation(int pivotX, Animation.AnimationListener listener) {
        return scale(1f, 0f, pivotX, listener);
    }
}
