/*
 * Shows a draggable floating button and an expandable menu panel over the current activity, and
 * moves both as the user touches them. The singleton keeps each view's WindowManager.LayoutParams
 * as its stored position and size; every move writes those params and then applies them through
 * FloatBarManager. show() must run first, because it builds the views, their params and the
 * DockController that the other methods use. Touch handling expects onTouchDown, then onTouchMove,
 * then onTouchUp: a tap toggles the panel, and a drag moves the bar, clamped to the screen, and
 * then docks it to the nearer side. Screen size lives in static fields, read on the first
 * getInstance and refreshed by updateActivity or swapScreenDimensions.
 */
package com.zalnorex.beesdk.floatbar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalnorex.beesdk.platform.BeeSdkBaseTransit;
import com.zalnorex.beesdk.utils.BeeCommonUtils;
import com.zalnorex.beesdk.utils.BeeSdkLog;
import com.zalnorex.beesdk.utils.DensityUtils;
import com.zalnorex.beesdk.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class BeeFloatBarWindowManager {

    /**
     * Created lazily by getInstance, so the activity argument only counts on the first call.
     */
    private static BeeFloatBarWindowManager instance;
    /**
     * Used for resources, view creation and the DockController; only updateActivity changes
     * currentActivity, which is where views are attached.
     */
    private Activity activity;
    private Activity currentActivity;
    /**
     * Bar position and size in pixels, with x and y measured from the top-left corner because
     * gravity is LEFT|TOP; created in createFloatBar.
     */
    private WindowManager.LayoutParams barParams;
    /**
     * Built from barParams in createContentLayout, so the bar must be created first.
     */
    private WindowManager.LayoutParams contentParams;

    private static WindowManager windowManager;
    private static int screenWidth;
    private static int screenHeight;

    private static String TAG = "BeeFloatBarWindowManager";

    /**
     * Set at the end of showFloatContent and cleared when hiding; while true, snapToEdge does not
     * dock and onTouchMove ignores drags.
     */
    private boolean contentShown;
    /**
     * Guards show and hide so that repeated calls do nothing.
     */
    private boolean shown = false;

    /**
     * Set by rotateIcon; tells restoreIcon to undo the rotation and clear the icon margins.
     */
    private boolean iconRotated = false;
    public static int defaultMargin = 10;
    /**
     * Fraction of screen height used for the bar's start y, e.g. 0.6 on a 2000 px screen gives y =
     * 1200.
     */
    private double heightRate = 0.6;


    private int iconWidth;

    private BeeFloatBar floatBar;
    private BeeFloatBarContentLayout contentLayout;
    private DockController dockController;
    private static Timer timer;


    /**
     * Screen coordinates of the last point the bar was actually dragged to; deltas in onTouchMove
     * are measured from here.
     */
    private int lastRawX;
    private int lastRawY;
    private int rawX;
    private int rawY;
    /**
     * Whether the current touch moved more than 2 px; onTouchUp uses it to tell a tap from a drag.
     */
    private boolean moved;
    /**
     * Read only when the content layout is first created, so later changes through setMeanTypes
     * reach only a layout created after them.
     */
    private List<Integer> meanTypes = new ArrayList<Integer>() {{
        add(BeeSdkBaseTransit.BEESDK_MEAN_LOGOUT); // 注销
        add(BeeSdkBaseTransit.BEESDK_MEAN_SECURITY); // 安全中心
        add(BeeSdkBaseTransit.BEESDK_MEAN_CUSTOMER_SERVICE); //客服
    }};


    private Animation.AnimationListener hideAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The panel stays visible while the animation runs and is removed from layout only
            // once it ends; the bar icon is then dimmed to half opacity.
            contentLayout.setVisibility(View.GONE);
            floatBar.getImageView().setAlpha(0.5f);
            contentShown = false;
        }
    };

    private Animation.AnimationListener loggingAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            BeeSdkLog.d(TAG, "onAnimationStart");
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            BeeSdkLog.d(TAG, "onAnimationEnd");
        }
    };

    private BeeFloatBarWindowManager(Activity activity) {
        this.activity = activity;
        this.currentActivity = activity;
    }

    /**
     * Detaching and attaching go through FloatBarManager rather than a window manager.
     */
    private void removeView(View view) {
        FloatBarManager.getInstance().removeView(view);
    }

    private void addToWindow(View view, WindowManager.LayoutParams layoutParams) {
        BeeSdkLog.d(TAG, "addToView:" + view);
        // Attaches to currentActivity; the position is then applied by the updateViewLayout call
        // that follows in show.
        FloatBarManager.getInstance().addView(this.currentActivity, view);
    }

    public static synchronized BeeFloatBarWindowManager getInstance(Activity activity) {
        if (instance == null) {
            if (BeeCommonUtils.currentActivity != null) {
                // Display size comes from the window manager of BeeCommonUtils.currentActivity
                // rather than from the activity argument.
                windowManager = BeeCommonUtils.currentActivity.getWindowManager();
            }
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
            BeeSdkLog.d(TAG, "displayWidth = " + screenWidth);
            screenHeight = size.y;
            BeeSdkLog.d(TAG, "displayHeight = " + screenHeight);
            instance = new BeeFloatBarWindowManager(activity);
            timer = new Timer(true);
        }
        return instance;
    }

    private void updateViewLayout(View view, WindowManager.LayoutParams layoutParams) {
        // Copies width and height into the view's existing layout params, so the view must already
        // have params, and passes x and y to FloatBarManager separately.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = layoutParams.width;
        params.height = layoutParams.height;
        FloatBarManager.getInstance().updateViewLayout(view, layoutParams.x, layoutParams.y, params);
    }

    public void hideFloatContent() {
        BeeSdkLog.d(TAG, "hideFloatContent");
        Animation hideAnimation;
        // The animation is chosen by which half of the screen the bar's left edge is in; its
        // argument is the bar's centre in panel coordinates, e.g. a 150 px bar with a 630 px panel
        // gives 75 on the left and 630 - 75 = 555 on the right.
        if (barParams.x < screenWidth / 2) {
            hideAnimation = AnimationFactory.getInstance().createLeftHideAnimation(barParams.width / 2, hideAnimationListener);
        } else {
            hideAnimation = AnimationFactory.getInstance().createRightHideAnimation(contentParams.width - barParams.width / 2, hideAnimationListener);
        }
        contentParams.x = barParams.x;
        contentParams.y = barParams.y;
        // updateViewLayout needs the view's layout params, so the panel is repositioned only while
        // attached.
        if (contentLayout.isAttachedToWindow()) {
            updateViewLayout(contentLayout, contentParams);
        }

        contentLayout.startAnimation(hideAnimation);
        // Cleared before snapToEdge, which does nothing while contentShown is true.
        contentShown = false;
        snapToEdge();
    }

    public void setHeightRate(double heightRate) {
        // Values outside 0 to 1 are ignored, and the rate only affects bar placements made
        // afterwards.
        if (heightRate > 1 || heightRate < 0)
            return;
        BeeSdkLog.i(TAG, "setHeightRate");
        this.heightRate = heightRate;
    }

    public void rotateIcon(float degree) {
        if (contentLayout.isShown()) {
            // The panel is closed before the icon changes.
            hideFloatContent();
        }
        ImageView iconView = floatBar.getImageView();
        // The icon resource is decoded afresh on each call, so the angle applies to the unrotated
        // image instead of adding to an earlier rotation.
        Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), ResourceUtil.getDrawableId(activity, "floatbar_icon"));
        int width = bm.getWidth();
        int height = bm.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        BitmapDrawable bmpDrawable = new BitmapDrawable(rotatedBitmap);
        iconView.setBackgroundDrawable(bmpDrawable);
        iconRotated = true;
    }

    public void setIconLeftMargin(int leftMargin) {
        ImageView imageView = floatBar.getImageView();
        // The cast requires the icon to sit in a LinearLayout.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        linearParams.leftMargin = leftMargin;
        imageView.setLayoutParams(linearParams);
    }

    public void updateActivity(Activity mActivity) {
        this.currentActivity = mActivity;
        windowManager = mActivity.getWindowManager();
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            //如果重新获了屏幕高度,悬浮按钮将缩回到边缘
            if (screenHeight != size.y && barParams != null) {
                screenWidth = size.x;
                screenHeight = size.y;
                barParams.x = 0;
                barParams.y = (int) (screenHeight * heightRate);
                hideFloatContent();
            }
        }
        if (contentLayout != null) {
            // The panel gets BeeCommonUtils.currentActivity, not the argument.
            contentLayout.updateActivity(BeeCommonUtils.currentActivity);
        }


    }

    public void onTouchDown(MotionEvent event) {
        lastRawX = (int) event.getRawX();
        lastRawY = (int) event.getRawY();
        moved = false;
        // Undoes any dock-time dimming or rotation as soon as the finger lands.
        restoreIcon();
    }

    public void setMeanTypes(List<Integer> meanTypes) {
        this.meanTypes = meanTypes;
    }

    public boolean dragView(View view, int deltaX, int deltaY) {
        // Stops any dock or slide animation so that it does not fight the drag.
        dockController.cancel();

        if (view == floatBar) {
            // Clamps each axis to the screen, e.g. with screenWidth 1080, width 150, x 900 and
            // deltaX 50, 900 + 50 + 150 = 1100 >= 1080, so x becomes 930.
            if (barParams.x + deltaX + barParams.width >= screenWidth) {
                barParams.x = screenWidth - barParams.width;
            } else if (barParams.x + deltaX < 0) {
                barParams.x = 0;
            } else {
                barParams.x += deltaX;
            }

            if (barParams.y + deltaY + barParams.height >= screenHeight) {
                barParams.y = screenHeight - barParams.height;
            } else if (barParams.y + deltaY < 0) {
                barParams.y = 0;
            } else {
                barParams.y += deltaY;
            }
            updateViewLayout(view, barParams);
            return true;
        }
        // Only the bar can be dragged; false tells onTouchMove not to advance its last position.
        return false;
    }

    public void showFloatContent() {
        BeeSdkLog.d(TAG, "showFloatContent");
        dockController.cancel();
        floatBar.getImageView().setAlpha(1.0f);
        Animation showAnimation;
        // On the left half the panel starts at the bar and opens to the right.
        if (barParams.x < screenWidth / 2) {
            showAnimation = AnimationFactory.getInstance().createLeftShowAnimation(barParams.width / 2);
            contentParams.x = barParams.x;
            contentParams.y = barParams.y;
            updateViewLayout(contentLayout, contentParams);
            contentLayout.setScaleX(1.0f);
            contentLayout.setVisibility(View.VISIBLE);

            contentLayout.alignLeft();
        } else {
            //如果是向左动画向右动画应该以右边缘动画
            contentLayout.measureContent();
            contentParams.width = contentLayout.contentWidth;
            showAnimation = AnimationFactory.getInstance().createRightShowAnimation(contentParams.width - barParams.width / 2, barParams.width * 4);
            // Lines the panel's right edge up with the bar's, e.g. bar x 930, width 150 and panel
            // 630 give 930 - 630 + 150 = 450.
            contentParams.x = barParams.x - contentParams.width + barParams.width;
            contentParams.y = barParams.y;
            updateViewLayout(contentLayout, contentParams);
            contentLayout.setVisibility(View.VISIBLE);

            contentLayout.alignRight();
        }
        contentLayout.startAnimation(showAnimation);
        contentShown = true;

    }

    public void onTouchMove(MotionEvent event) {
        rawX = (int) event.getRawX();
        rawY = (int) event.getRawY();

        // Dragging is disabled while the panel is visible or opening.
        if (contentLayout.isShown() || contentShown) {
            return;
        } else {
            // In the right or bottom tenth of the screen (beyond 1800 px on a 2000 px screen), a
            // move whose local point lies outside the bar only resyncs the last position, without
            // dragging.
            if (((rawY > screenHeight * 0.9)) || ((rawX > screenWidth * 0.9))) {
                if (event.getX() > barParams.width ||
                        event.getX() < 0 ||
                        event.getY() > barParams.height ||
                        event.getY() < 0) {
                    lastRawX = rawX;
                    lastRawY = rawY;
                    return;
                }
            }
            // The 2 px threshold keeps tap jitter from counting as a drag.
            if ((Math.abs(rawX - lastRawX) > 2) || (Math.abs(rawY - lastRawY) > 2)) {
                if (dragView(floatBar, rawX - lastRawX, rawY - lastRawY)) {
                    lastRawX = rawX;
                    lastRawY = rawY;
                }
                // Set even when dragView declines, so the release is not treated as a tap.
                moved = true;
            }
        }
    }

    public void show() {
        try {
            if (shown)
                return;
            BeeSdkLog.d(TAG, "BeeFloatBarWindowManger show");
            // The bar is created before the panel because createContentLayout reads barParams.
            if (floatBar == null) {
                floatBar = createFloatBar();
            }
            if (contentLayout == null) {
                contentLayout = createContentLayout();
            }
            if (contentLayout.getParent() == null) {
                addToWindow(contentLayout, contentParams);
                // The panel is added hidden unless it was open before.
                if (!contentShown) {
                    contentLayout.setVisibility(View.GONE);
                }
                updateViewLayout(contentLayout, contentParams);
            }
            if (floatBar.getParent() == null) {
                addToWindow(floatBar, barParams);
                updateViewLayout(floatBar, barParams);
            }

            // A new DockController is made on each show, bound to the current bar view.
            dockController = new DockController(activity, floatBar, 20);
            snapToEdge();
            shown = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onTouchUp(MotionEvent event) {
        // A tap toggles the panel according to whether it is currently visible.
        if (!moved) {
            if (contentLayout.isShown()) {
                hideFloatContent();
            } else {
                showFloatContent();
            }
        } else if ((barParams.x == 0) || barParams.x >= screenWidth - barParams.width) {
            snapToEdge();
        } else {
            // Otherwise the bar slides to the side that holds its centre, e.g. x 400 and width 150
            // on 1080 px give 475 <= 540, so it goes left.
            if (barParams.x + barParams.width / 2 <= screenWidth / 2) {
                dockController.slideToLeft();
            } else {
                dockController.slideToRight();
            }
        }
    }

    /**
     * Does nothing unless show succeeded.
     */
    public void hide() {
        try {
            BeeSdkLog.d(TAG, "BeeFloatBarWindowManger hide");
            if (!shown) {
                return;
            }
            // Views are removed only when both exist, and shown is cleared only then.
            if (floatBar != null && contentLayout != null) {
                dockController.cancel();
                removeView(floatBar);
                removeView(contentLayout);
                shown = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void restoreIcon() {
        floatBar.setAlpha(1.0f);
        if (iconRotated) {
            // rotateIcon sets iconRotated back to true, so the flag is cleared after the call.
            rotateIcon(0.0f);
            iconRotated = false;
            ImageView iconView = floatBar.getImageView();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) iconView.getLayoutParams();
            layoutParams.rightMargin = 0;
            layoutParams.leftMargin = 0;
            iconView.setLayoutParams(layoutParams);
        }
    }

    public void snapToEdge() {
        int centerX = barParams.x + barParams.width / 2;
        // Docking is skipped while the panel is open; the side is chosen by the bar's centre, not
        // its left edge.
        if (!contentShown) {
            if (centerX <= screenWidth / 2) {
                dockController.dockLeft();
            } else {
                dockController.dockRight();
            }
        }
    }


    public BeeFloatBar createFloatBar() {
        if (floatBar == null) {
            floatBar = new BeeFloatBar(activity);
        }
        // Params are built only once, so later calls keep the current position.
        if (barParams == null) {
            barParams = new WindowManager.LayoutParams();
            // From Android O onward the overlay type is used; before that it is a normal
            // application window.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                barParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                barParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            }
            barParams.format = PixelFormat.RGBA_8888;
            // Not focusable, so focus stays with the app; not touch-modal, so touches outside the
            // bar go to the windows behind it.
            barParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            barParams.gravity = Gravity.LEFT | Gravity.TOP;

            ImageView iconView = (ImageView) floatBar.findViewById(ResourceUtil.getViewId(activity, "float_icon"));
            int w = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED);
            iconView.measure(w, h);
            // The icon is measured with no size limit to get its natural width.
            iconWidth = iconView.getMeasuredWidth();
            // The bar is a 50 dp square that starts on the left edge at heightRate of the screen
            // height.
            barParams.width = DensityUtils.dp2px(activity,50);
            barParams.height = DensityUtils.dp2px(activity,50);

            barParams.x = 0;
            barParams.y = (int) (screenHeight * heightRate);
        }
        return floatBar;
    }

    public BeeFloatBarContentLayout createContentLayout() {
        if (contentLayout == null) {
            // Panel width is four bar widths plus 30 px.
            contentLayout = new BeeFloatBarContentLayout(activity, barParams.width * 4+30, DensityUtils.dp2px(activity,50), 0xD0);
            contentLayout.setMeanVisibility(meanTypes);
        }

        if (contentParams == null) {
            contentParams = new WindowManager.LayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                contentParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                contentParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            }
            contentParams.format = PixelFormat.RGBA_8888;
            contentParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN;
            contentParams.gravity = Gravity.LEFT | Gravity.TOP;
            // Taken from the layout's own width; showFloatContent measures it again when opening
            // to the left.
            contentParams.width = contentLayout.contentWidth;

            contentParams.height = DensityUtils.dp2px(activity,50);
            contentParams.x = barParams.x;
            contentParams.y = barParams.y;
        }
        return contentLayout;
    }

    public void refreshFloatBar() {
        // Reapplies barParams, e.g. after a caller edits the object returned by getBarParams,
        // which is the live instance rather than a copy.
        updateViewLayout(floatBar, barParams);
    }

    public WindowManager.LayoutParams getBarParams() {
        return barParams;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void swapScreenDimensions() {
        // Exchanges width and height without reading the display or moving the bar.
        int tempWidth = screenWidth;
        screenWidth = screenHeight;
        screenHeight = tempWidth;
        BeeSdkLog.i(TAG,"updateScreenSize width :" + screenWidth + "  height : " + screenHeight);
    }


}
