/*
 * Runs the app once under Robolectric and prints each stage instead of asserting anything. It
 * shows the splash logo toast, then the move to the game screen after the timed delay. It fetches
 * and prints the page the WebView loads, waits for the SDK init report, and then builds and prints
 * the login screen opened by the page's login call. It uses TestEnv for the stub server, the
 * lookup of the WebView and its bridge, and the waiting loop.
 */
package com.jallera.tapheros.gp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.melvetro.unisdk.base.UniSdkOpenApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The start command (see README): starts the stub server, launches the app under Robolectric and
 * prints what each screen shows. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestEnv.start();
        System.out.println("stub server on " + TestEnv.server.base());
        Activity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the posted work so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        View logo = ShadowToast.getLatestToast().getView();
        System.out.println("[MainActivity] splash: logo uni_logo.png " + (logo.getBackground() != null ? "shown" : "missing"));
        // The sleep lets the splash screen's timed start of the next screen become due, and the
        // idle after it runs that start.
        Thread.sleep(2300);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("[MainActivity] finished: " + splash.isFinishing() + ", opens " + next.getComponent().getShortClassName());

        Activity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        WebView web = TestEnv.web(game);
        String url = shadowOf(web).getLastLoadedUrl();
        System.out.println("[GameActivity] WebView loads " + url);
        // The shadow WebView only records the URL, so the page source is read straight from the
        // stub server over HTTP.
        try (InputStream in = new URL(url).openStream()) {
            System.out.println("[GameActivity] page:\n" + new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // SDK init counts as finished once the report server has logged an updateResource report.
        TestEnv.waitFor(() -> !TestEnv.server.reports("updateResource").isEmpty());
        System.out.println("[GameActivity] SDK init done, report server got updateResource");

        // the page's script calls JSWrapper.doLogin() once loaded
        TestEnv.page(game).doLogin();
        TestEnv.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent loginIntent = shadowOf(game).getNextStartedActivity();
        // The class comes from the intent rather than being named here, so whichever screen the
        // SDK starts is the one that gets built.
        Activity login = Robolectric.buildActivity(
                Class.forName(loginIntent.getComponent().getClassName()).asSubclass(Activity.class), loginIntent).setup().get();
        print(login);
        UniSdkOpenApi.GetInstance().setLogStatus(false);
        TestEnv.stop();
    }

    static void print(Activity activity) {
        StringBuilder sb = new StringBuilder("[" + activity.getClass().getSimpleName() + "] shows:");
        collect(activity.getWindow().getDecorView(), sb);
        System.out.println(sb);
    }

    /**
     * Depth-first walk that skips a hidden view together with its whole subtree and appends the
     * text of each non-empty TextView in layout order.
     */
    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(" [").append(((TextView) v).getText()).append(']');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
