/*
 * Checks what the game screen does with events. It covers the welcome notice that the center
 * service shows after login, and how page bridge calls become report-server entries that carry the
 * role and server data. It also checks that analytics logs each level once and that the back key
 * asks before quitting. Each test starts from a fresh stub server and a game screen whose SDK init
 * has already reported.
 */
package com.jallera.tapheros.gp;

import static com.jallera.tapheros.gp.TestEnv.server;
import static com.jallera.tapheros.gp.TestEnv.text;
import static com.jallera.tapheros.gp.TestEnv.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.melvetro.unisdk.base.UniSdkOpenApi;
import com.zalnorex.beesdk.activities.BeeCenterService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GameEventsTest {

    private GameActivity game;
    private JSWrapper page;

    @Before
    public void setUp() throws Exception {
        TestEnv.start();
        game = TestEnv.game();
        page = TestEnv.page(game);
    }

    @After
    public void tearDown() {
        TestEnv.stop();
    }

    /**
     * Finds the notice among the content frame's direct children by looking for one that holds the
     * notifi_text view. It returns null once the notice has been removed, which the first test
     * waits for.
     */
    private View notice() {
        ViewGroup content = game.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v.findViewById(com.zalnorex.beesdk.utils.ResourceUtil.getViewId(game, "notifi_text")) != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void welcomeNoticeShowsTheAccountThenGoes() throws Exception {
        TestEnv.logIn("hero@mail.org", "secret1");
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Robolectric only records the service start intent, so the test builds and starts the
        // service itself to get the notice shown.
        Robolectric.buildService(BeeCenterService.class, start).create().startCommand(0, 1);
        View notice = notice();
        TextView line = notice.findViewById(com.zalnorex.beesdk.utils.ResourceUtil.getViewId(game, "notifi_text"));
        assertEquals("hero@mail.org welcome back", line.getText().toString());
        // The sleep lets the notice's timed removal become due, and waitFor then idles until the
        // notice has left the content frame.
        Thread.sleep(2100);
        waitFor(() -> notice() == null);
    }

    @Test
    public void pageEventsReachTheReportsWithRoleAndServer() throws Exception {
        // Login starts from the page bridge's doLogin instead of UniLogin.
        TestEnv.logIn("hero@mail.org", "secret1", page::doLogin);
        String uid = server.accounts.get("hero@mail.org").uid;
        // This sets the server id that the role reports below must carry as server_id, here 7001.
        page.event_custome("severid", "7001");
        // A single enterGame update has to produce both an enterGame report and a createRole
        // report, as the wait below requires.
        page.updateInfo("enterGame", "{\"roleName\":\"Ann\",\"roleId\":\"r9\",\"level\":1}");
        waitFor(() -> !server.reports("enterGame").isEmpty() && !server.reports("createRole").isEmpty());
        assertEquals(uid, server.reports("enterGame").get(0).get("account"));
        Map<String, String> role = server.reports("createRole").get(0);
        assertEquals("7001", role.get("server_id"));
        assertEquals("r9", role.get("role_id"));
        assertEquals("Ann", role.get("role_name"));

        page.updateInfo("create_role", "{\"roleName\":\"Bo\",\"roleId\":\"r10\",\"level\":1}");
        waitFor(() -> server.reports("createRole").size() == 2);
        assertEquals("Bo", server.reports("createRole").get(1).get("role_name"));

        page.updateInfo("level_up", "{\"level\":5}");
        // The level is recorded in the level preferences as a boolean under the key level5.
        assertTrue(game.getSharedPreferences("level", 0).getBoolean("level5", false));

        // The register callback gets the page's data, and the resulting report's account must
        // equal the logged-in uid.
        UniSdkOpenApi.GetInstance().onRegisterFinish(page.getData());
        waitFor(() -> !server.reports("registerAccount").isEmpty());
        assertEquals(uid, server.reports("registerAccount").get(0).get("account"));

        UniSdkOpenApi.GetInstance().trackInAppEvent(game, "tutorial_done", Collections.<String, Object>singletonMap("step", 3));
        // The analytics call is checked through its log line, which begins with the event name
        // followed by the map's toString form.
        waitFor(() -> ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(l -> l.msg.startsWith("event tutorial_done {step=3}")));
    }

    @Test
    public void levelUpReachesTheAnalyticsOncePerLevel() {
        page.updateInfo("level_up", "{\"level\":5}");
        page.updateInfo("level_up", "{\"level\":5}");
        page.updateInfo("level_up", "{\"level\":6}");
        // Three updates with level 5 repeated must log only two analytics entries, with level 5
        // first and level 6 second.
        waitFor(() -> levelEvents().stream().anyMatch(l -> l.contains("af_level=6")));
        assertEquals(2, levelEvents().size());
        assertTrue(levelEvents().get(0).contains("af_level=5"));
    }

    /**
     * Messages of the analytics log tag that belong to level events, kept in log order.
     */
    private List<String> levelEvents() {
        return ShadowLog.getLogsForTag("AppsFlyer").stream().map(l -> l.msg)
                .filter(m -> m.startsWith("event af_level_achieved ")).collect(Collectors.toList());
    }

    @Test
    public void backKeyAsksToQuitAndCancelKeepsTheGame() {
        game.onBackPressed();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text("tip_quit_game_title"), shadowOf(quit).getTitle().toString());
        assertEquals(text("tip_quit_game_content"), shadowOf(quit).getMessage().toString());
        // Pressing the negative button must close the dialog and leave the activity running.
        quit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !quit.isShowing());
        assertFalse(game.isFinishing());
    }
}
