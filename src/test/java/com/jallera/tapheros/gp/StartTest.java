/*
 * Checks app start-up in three cases. First, the splash screen finishes and opens the game screen,
 * which loads the game page from the stub server and registers the JSWrapper and VersionCompare
 * bridges. Second, SDK init run from the game screen reports updateResource with the configured
 * game, channel and device ids, and it selects the login channel implementation. Third, a missing
 * config file makes UniInit report PLATFORM_INIT_ERR. tearDown restores the config file name
 * because the last test changes that shared static.
 */
package com.jallera.tapheros.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.fengguo.device.DeviceIdManager;
import com.melvetro.unisdk.channel.beeimpl.BeeSdk;
import com.melvetro.unisdk.data.LoginSdkConfig;
import com.melvetro.unisdk.data.PlatformConfig;
import com.melvetro.unisdk.platform.PlatformRouter;
import com.melvetro.unisdk.utils.UniErrCode;
import com.melvetro.unisdk.utils.UniSdkStaticContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.start();
    }

    @After
    public void tearDown() {
        UniSdkStaticContent.OP_CONFIG_FILE = "uni_config";
        TestEnv.stop();
    }

    @Test
    public void splashGivesWayToGameScreenWithBothBridges() throws Exception {
        ActivityController<MainActivity> splash = Robolectric.buildActivity(MainActivity.class).setup();
        // The sleep lets the splash screen's timed start become due, and the idle runs it.
        Thread.sleep(2300);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        WebView web = TestEnv.web(game);
        assertEquals(TestEnv.server.base() + "/game/index.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("JSWrapper") instanceof JSWrapper);
        assertTrue(shadowOf(web).getJavascriptInterface("VersionCompare") instanceof VersionCompare);
    }

    @Test
    public void sdkInitFromGameScreenLoadsConfigAndChannel() throws Exception {
        Robolectric.buildActivity(GameActivity.class).setup();
        // isInit is private, so reflection reads it, and it must be true by the time the init
        // report has arrived.
        Field isInit = BeeSdk.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        TestEnv.waitFor(() -> !TestEnv.server.reports("updateResource").isEmpty());
        assertTrue(isInit.getBoolean(BeeSdk.getInstance()));
        Map<String, String> report = TestEnv.server.reports("updateResource").get(0);
        assertEquals("1001", report.get("game_id"));
        assertEquals("3001", report.get("channel_id"));
        assertEquals(DeviceIdManager.getInstance().getDeviceId(), report.get("device_id"));
        assertFalse(report.get("device_id").isEmpty());
        assertEquals("1001", PlatformConfig.getInstance().getData("game_id", ""));
        assertEquals("3001", PlatformConfig.getInstance().getData("channel_id", ""));
        assertEquals("tapheros-web-client", LoginSdkConfig.getInstance().getData("googleServerClientId", ""));
        // The router's chosen login implementation is also private; its simple class name shows
        // which channel was loaded from the config.
        Field loginSdk = PlatformRouter.class.getDeclaredField("loginSdk");
        loginSdk.setAccessible(true);
        assertEquals("BeeToUniSdkImpl", loginSdk.get(PlatformRouter.getInstance()).getClass().getSimpleName());
    }

    @Test
    public void missingConfigReportsPlatformInitError() throws Exception {
        UniSdkStaticContent.OP_CONFIG_FILE = "no_such_config";
        // The one-element array lets the lambda store the code, and 1 marks "no callback yet" for
        // the wait below.
        final int[] code = {1};
        com.melvetro.unisdk.base.UniSdkOpenApi.GetInstance().UniInit(
                Robolectric.buildActivity(android.app.Activity.class).setup().get(),
                (data, c) -> code[0] = c, (data, c) -> { }, null);
        // Only the first listener's code is recorded; the second listener ignores its call, and
        // the last argument is null.
        TestEnv.waitFor(() -> code[0] != 1);
        assertEquals(UniErrCode.PLATFORM_INIT_ERR, code[0]);
    }

}
