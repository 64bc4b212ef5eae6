/*
 * Checks the SDK's floating bar on the game screen under Robolectric: where it first appears, its
 * menu entries, dragging, docking to an edge, and its removal on logout, on opening another screen
 * and on hide. onGame finds the bar or its menu among the direct children of the activity's
 * content view. touch sends synthetic events straight to a view, and left and top read the bar's
 * FrameLayout margins, which is how position is checked. The numbers imply a 50-pixel bar: the
 * far-right position is screen width - 50.
 */
package com.zalnorex.beesdk.floatbar;

import static com.jallera.tapheros.gp.TestEnv.click;
import static com.jallera.tapheros.gp.TestEnv.open;
import static com.jallera.tapheros.gp.TestEnv.server;
import static com.jallera.tapheros.gp.TestEnv.view;
import static com.jallera.tapheros.gp.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jallera.tapheros.gp.GameActivity;
import com.jallera.tapheros.gp.TestEnv;
import com.melvetro.unisdk.base.UniSdkOpenApi;
import com.zalnorex.beesdk.activities.BeeServiceCenterActivity;
import com.zalnorex.beesdk.activities.BeeUserCenterActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FloatBarTest {

    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        TestEnv.start();
        game = TestEnv.game();
    }

    @After
    public void tearDown() {
        TestEnv.stop();
    }

    /**
     * Searches only the direct children of the content view and returns the first of the type, or
     * null when none is attached.
     */
    private <T extends View> T onGame(Class<T> type) {
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (type.isInstance(content.getChildAt(i))) {
                return type.cast(content.getChildAt(i));
            }
        }
        return null;
    }

    /**
     * Down time and event time are both now and meta state is 0; dispatching to the view skips the
     * window's hit testing.
     */
    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Reading margins casts to FrameLayout.LayoutParams, so a bar under another kind of parent
     * would throw ClassCastException.
     */
    private static int left(View v) {
        return ((FrameLayout.LayoutParams) v.getLayoutParams()).leftMargin;
    }

    private static int top(View v) {
        return ((FrameLayout.LayoutParams) v.getLayoutParams()).topMargin;
    }

    @Test
    public void barShowsAtTheRateOpensItsMenuDragsDocksAndHides() throws Exception {
        // The 1.5 call after 0.3 leaves the bar at 0.3 of the screen height, so an out-of-range
        // rate does not replace a valid one; with a height of 800 the top margin is 240.
        UniSdkOpenApi.GetInstance().setHeightRate(0.3);
        UniSdkOpenApi.GetInstance().setHeightRate(1.5);
        // Only logout and customer service are listed, so the security entry is expected GONE.
        UniSdkOpenApi.GetInstance().setMeanList(Arrays.asList(UniSdkOpenApi.BEESDK_MEAN_LOGOUT,
                UniSdkOpenApi.BEESDK_MEAN_CUSTOMER_SERVICE));
        TestEnv.logIn("hero@mail.org", "secret1");
        waitFor(() -> onGame(BeeFloatBar.class) != null);
        BeeFloatBar bar = onGame(BeeFloatBar.class);
        BeeFloatBarContentLayout menu = onGame(BeeFloatBarContentLayout.class);
        int screenHeight = game.getWindowManager().getDefaultDisplay().getHeight();
        int screenWidth = game.getWindowManager().getDefaultDisplay().getWidth();
        assertEquals((int) (screenHeight * 0.3), top(bar));
        assertEquals(0, left(bar));

        // A down and an up at the same point act as a tap and open the menu.
        touch(bar, MotionEvent.ACTION_DOWN, 25, 25);
        touch(bar, MotionEvent.ACTION_UP, 25, 25);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.VISIBLE, view(game, "bee_float_logout_layout").getVisibility());
        assertEquals(View.GONE, view(game, "bee_float_security_layout").getVisibility());
        view(game, "bee_float_services_layout").performClick();
        // Leaving the service centre hides the menu, and the bar is looked up again once it is
        // back.
        click(open(BeeServiceCenterActivity.class), "btn_back");
        waitFor(() -> onGame(BeeFloatBar.class) != null);
        assertEquals(View.GONE, menu.getVisibility());
        bar = onGame(BeeFloatBar.class);
        touch(bar, MotionEvent.ACTION_DOWN, 25, 25);
        // Moving from x 25 to 200 adds the 175 delta to the left margin, which started at 0.
        touch(bar, MotionEvent.ACTION_MOVE, 200, 75);
        assertEquals(175, left(bar));
        touch(bar, MotionEvent.ACTION_UP, 200, 75);
        // One second of main-looper time lets the release dock the bar on the right edge, at width
        // - 50.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(screenWidth - 50, left(bar));
        // After three more seconds the image inside the bar has shifted 25 pixels, half the bar,
        // toward the edge.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(25, ((LinearLayout.LayoutParams) bar.getImageView().getLayoutParams()).leftMargin);

        touch(bar, MotionEvent.ACTION_DOWN, 25, 25);
        touch(bar, MotionEvent.ACTION_UP, 25, 25);
        // Logout from the menu opens a confirm dialog; after the positive button the server
        // session is gone and the bar is removed.
        view(game, "bee_float_logout_layout").performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.sessions.isEmpty() && onGame(BeeFloatBar.class) == null);
    }

    @Test
    public void securityEntryOpensUserCentreAndPausingOrHidingRemovesTheBar() throws Exception {
        TestEnv.logIn("hero@mail.org", "secret1");
        waitFor(() -> onGame(BeeFloatBar.class) != null);
        BeeFloatBar bar = onGame(BeeFloatBar.class);
        touch(bar, MotionEvent.ACTION_DOWN, 25, 25);
        touch(bar, MotionEvent.ACTION_UP, 25, 25);
        // The security entry opens the user centre; right after going back the bar is still
        // absent, and it returns only on a later main-thread pass.
        view(game, "bee_float_security_layout").performClick();
        click(open(BeeUserCenterActivity.class), "btn_back");
        assertNull(onGame(BeeFloatBar.class));
        waitFor(() -> onGame(BeeFloatBar.class) != null);
        // Hiding removes both the bar and its menu from the content view.
        UniSdkOpenApi.GetInstance().HideFloatBtn();
        waitFor(() -> onGame(BeeFloatBar.class) == null && onGame(BeeFloatBarContentLayout.class) == null);
    }

    @Test
    public void dragStaysOnScreenAndDockingFollowsTheCentre() throws Exception {
        TestEnv.logIn("hero@mail.org", "secret1");
        waitFor(() -> onGame(BeeFloatBar.class) != null);
        BeeFloatBarWindowManager manager = BeeFloatBarWindowManager.getInstance(game);
        BeeFloatBar bar = onGame(BeeFloatBar.class);
        int w = manager.getScreenWidth();
        // Huge drags are clamped to the screen: width - 50 and height - 50 on one side, 0 and 0 on
        // the other.
        manager.dragView(bar, 10000, 10000);
        assertEquals(w - 50, left(bar));
        assertEquals(game.getWindowManager().getDefaultDisplay().getHeight() - 50, top(bar));
        manager.dragView(bar, -10000, -10000);
        assertEquals(0, left(bar));
        assertEquals(0, top(bar));

        // Docking goes by the bar's centre: at x = w/2 - 25 the centre is exactly w/2 and the bar
        // goes left, and one pixel further it goes right; with w = 720, x 335 gives 0 and x 336
        // gives 670.
        manager.getBarParams().x = w / 2 - 25;
        manager.snapToEdge();
        assertEquals(0, manager.getBarParams().x);
        manager.getBarParams().x = w / 2 - 24;
        manager.snapToEdge();
        assertEquals(w - 50, manager.getBarParams().x);
    }

    @Test
    public void menuEntriesFollowTheListOfTwoOrMore() {
        BeeFloatBarContentLayout menu = new BeeFloatBarContentLayout(game, 200, 50, 0xD0);
        // A one-entry list leaves the services entry visible, as the list is expected to apply
        // from two entries on.
        menu.setMeanVisibility(Arrays.asList(UniSdkOpenApi.BEESDK_MEAN_SECURITY));
        assertEquals(View.VISIBLE, menu.findViewById(com.zalnorex.beesdk.utils.ResourceUtil.getViewId(game,
                "bee_float_services_layout")).getVisibility());
        // With two entries, the unlisted services entry hides, the security split line hides too,
        // and logout shows.
        menu.setMeanVisibility(Arrays.asList(UniSdkOpenApi.BEESDK_MEAN_LOGOUT, UniSdkOpenApi.BEESDK_MEAN_SECURITY));
        assertEquals(View.GONE, menu.findViewById(com.zalnorex.beesdk.utils.ResourceUtil.getViewId(game,
                "bee_float_services_layout")).getVisibility());
        assertEquals(View.GONE, menu.findViewById(com.zalnorex.beesdk.utils.ResourceUtil.getViewId(game,
                "float_security_split")).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(com.zalnorex.beesdk.utils.ResourceUtil.getViewId(game,
                "bee_float_logout_layout")).getVisibility());
        menu.scrollBy(0, 4);
        assertEquals(4, menu.getScrollY());
    }
}
