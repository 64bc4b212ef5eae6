/*
 * Slides the float bar horizontally on the main thread until it reaches the left or right screen
 * edge, then docks it there and schedules a tuck two seconds later. The bar's position lives in
 * the window params BeeFloatBarWindowManager hands out, and each move is followed by
 * refreshFloatBar. At most one slide and one tuck runnable are pending at a time, because every
 * slide or dock first cancels both.
 */
package com.zalnorex.beesdk.floatbar;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

/**
 * Slides the float bar to a screen edge, docks it there and, a moment later, tucks the icon half
 * out of the screen
 *
 * 悬浮按钮贴边控制
 */
public class DockController {

    /**
     * About 16 ms per frame, roughly 60 moves per second.
     */
    private static final long FRAME_MILLIS = 16;
    private static final long TUCK_DELAY_MILLIS = 2000;

    private final Activity activity;
    private final BeeFloatBar floatBar;
    /**
     * Pixels moved per frame; it must be positive for a slide to reach its edge and stop.
     */
    private final int step;
    /**
     * Bound to the main looper, so moves and tucks run on the UI thread whichever thread started
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable slide;
    private Runnable tuck;

    public DockController(Activity activity, BeeFloatBar floatBar, int step) {
        this.activity = activity;
        this.floatBar = floatBar;
        this.step = step;
    }

    private BeeFloatBarWindowManager manager() {
        return BeeFloatBarWindowManager.getInstance(activity);
    }

    private void slideTo(final boolean left) {
        cancel();
        slide = new Runnable() {
            @Override
            public void run() {
                WindowManager.LayoutParams params = manager().getBarParams();
                // The right edge leaves room for the bar, e.g. screen 1080 and bar width 120 give
                // target x 960.
                int edge = left ? 0 : manager().getScreenWidth() - params.width;
                if (left) {
                    // Each frame is clamped so it lands exactly on the edge: from x 900 with step
                    // 50 the bar goes to 950, then to 960 rather than 1000.
                    params.x = Math.max(edge, params.x - step);
                } else {
                    params.x = Math.min(edge, params.x + step);
                }
                manager().refreshFloatBar();
                // Exact equality is reliable because the clamp above always ends on the edge
                // value.
                if (params.x == edge) {
                    // Cleared so the cancel inside dock finds no slide to remove.
                    slide = null;
                    if (left) {
                        dockLeft();
                    } else {
                        dockRight();
                    }
                } else {
                    // Reposts the same runnable, which the slide field still holds, so cancel can
                    // stop it between frames.
                    handler.postDelayed(this, FRAME_MILLIS);
                }
            }
        };
        handler.post(slide);
    }

    public void slideToLeft() {
        slideTo(true);
    }

    public void slideToRight() {
        slideTo(false);
    }

    private void dock(final boolean left) {
        cancel();
        WindowManager.LayoutParams params = manager().getBarParams();
        // Docking snaps straight to the edge with no animation.
        params.x = left ? 0 : manager().getScreenWidth() - params.width;
        manager().refreshFloatBar();
        tuck = new Runnable() {
            @Override
            public void run() {
                // Cleared first so the field only ever names a tuck that is still pending.
                tuck = null;
                int half = manager().getBarParams().width / 2;
                // Example: bar width 120 gives half 60, so left docking sets margin -60 and
                // rotates 90 degrees, right docking sets 60 and rotates -90.
                manager().setIconLeftMargin(left ? -half : half);
                manager().rotateIcon(left ? 90f : -90f);
                // Nothing in this class restores the margin, rotation or alpha after a tuck.
                floatBar.setAlpha(0.5f);
            }
        };
        handler.postDelayed(tuck, TUCK_DELAY_MILLIS);
    }

    public void dockLeft() {
        dock(true);
    }

    public void dockRight() {
        dock(false);
    }

    /**
     * Removes whichever runnables are pending; with none pending it does nothing.
     */
    public void cancel() {
        if (slide != null) {
            handler.removeCallbacks(slide);
            slide = null;
        }
        if (tuck != null) {
            handler.removeCallbacks(tuck);
            tuck = null;
        }
    }
}
