/*
 * Gives each test a fresh world. start clears the listed SDK singletons and other static state,
 * launches a stub server on the packaged assets and points every server URL setting at it, and
 * grants the app's permissions. Screens are opened from the intents the app started and are kept
 * on a stack. settle and waitFor drive that stack through pause, resume, stop and destroy. The
 * other helpers find views by resource name, type text, click, read toasts and strings, post to
 * the server, and run the full account creation and login flow.
 */
package com.jallera.tapheros.gp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.melvetro.unisdk.channel.beeimpl.BeeSdkCodeContent;
import com.melvetro.unisdk.report.ReportManager;
import com.zalnorex.beesdk.network.Constants;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Test helper: a fresh stub server with every setting pointed at it, and the app's singletons reset. */
public final class TestEnv {
    /**
     * Replaced on every start and read by the tests through static import.
     */
    public static StubServer server;
    /** The screens the test opened, top first, driven through their lifecycle as Android would. */
    private static final java.util.Deque<org.robolectric.android.controller.ActivityController<?>> stack =
            new java.util.ArrayDeque<>();

    /**
     * For each class listed, start clears any static field whose type is the class itself, so a
     * lazily kept instance is built anew; a class missing from this list keeps its state across
     * tests.
     */
    private static final String[] SINGLETONS = {
            "com.melvetro.unisdk.base.UniSdkOpenApi", "com.melvetro.unisdk.platform.UniSdkManager",
            "com.melvetro.unisdk.platform.PlatformRouter", "com.melvetro.unisdk.platform.UniListenerManager",
            "com.melvetro.unisdk.report.ReportManager", "com.melvetro.unisdk.data.PlatformConfig",
            "com.melvetro.unisdk.data.LoginSdkConfig", "com.melvetro.unisdk.data.PaySdkConfig",
            "com.melvetro.unisdk.utils.CommonLoadingDialog", "com.melvetro.unisdk.channel.beeimpl.BeeSdk",
            "com.melvetro.unisdk.channel.beeimpl.BeeToUniSdkImpl", "com.zalnorex.beesdk.platform.BeeSdkBasePlatform",
            "com.zalnorex.beesdk.platform.BeeSdkBaseTransit", "com.zalnorex.beesdk.listeners.BeeListenerManager",
            "com.zalnorex.beesdk.utils.BeeCommonUtils", "com.zalnorex.beesdk.utils.BeeCloseActivityUtils",
            "com.zalnorex.beesdk.floatbar.BeeFloatBarWindowManager", "com.zalnorex.beesdk.store.OrderDbHelper",
            "com.fengguo.device.DeviceIdManager"};

    private TestEnv() {
    }

    public static StubServer start() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> c = Class.forName(name);
            for (Field f : c.getDeclaredFields()) {
                // Only static, non-final, self-typed fields are cleared; other statics are reset
                // by name just below.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        set("com.melvetro.unisdk.utils.UniSdkCommonUtils", "hasInitDeviceId", false);
        set("com.zalnorex.beesdk.utils.BeeCommonUtils", "currentActivity", null);
        set("com.melvetro.unisdk.channel.beeimpl.BeeSdk", "isLogin", false);
        set("com.jallera.tapheros.gp.VersionCompare", "localVersionMap", new HashMap<String, String>());
        set("com.jallera.tapheros.gp.VersionCompare", "curVersionMap", new HashMap<String, String>());
        // Interception starts off, and ResourceCacheTest waits for the game screen to turn it back
        // on.
        Global.isIntercept = false;
        stack.clear();
        // The stub server serves the same packaged assets folder that the app ships with.
        server = new StubServer(Paths.get("src/main/assets/bin"));
        point(server.base());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return server;
    }

    /** The settings that name the servers, as the start command sets them. */
    public static void point(String base) {
        // Every gateway, report, version and game URL is built from one base, so all app traffic
        // goes to the stub server; start calls this once the server is up.
        Constants.serverUrl = base + "/";
        BeeSdkCodeContent.LOGIN_URL = base + "/gw/json.php?_c=login&_f=check";
        BeeSdkCodeContent.ORDER_URL = base + "/gw/json.php?_c=pay&_f=order";
        ReportManager.reportUrl = base + "/rpt/json.php";
        VersionCompare.versionUrl = base + "/game/getVersion.php";
        GameActivity.gameUrl = base + "/game/index.html";
    }

    /**
     * Does nothing if start never created a server.
     */
    public static void stop() {
        if (server != null) {
            server.stop();
        }
    }

    private static void set(String cls, String field, Object value) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The game screen as the splash opens it, once the SDK init has reported. */
    public static GameActivity game() {
        org.robolectric.android.controller.ActivityController<GameActivity> controller =
                org.robolectric.Robolectric.buildActivity(GameActivity.class).setup();
        // The controller goes onto the stack so settle can later stop and destroy it if it
        // finishes.
        stack.push(controller);
        GameActivity game = controller.get();
        waitFor(() -> !server.reports("updateResource").isEmpty());
        return game;
    }

    /** Opens the screen that the app started last, as Android would, after checking its class. */
    public static <T extends android.app.Activity> T open(Class<T> cls) {
        android.content.Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails at once when the app started nothing or started a different screen, and the
        // message shows the intent that was actually found.
        if (intent == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + cls.getSimpleName() + " to start, got " + intent);
        }
        // The current top is paused before the new screen is set up, which matches Android's
        // order.
        if (!stack.isEmpty()) {
            stack.peek().pause();
        }
        org.robolectric.android.controller.ActivityController<T> controller =
                org.robolectric.Robolectric.buildActivity(cls, intent).setup();
        stack.push(controller);
        return controller.get();
    }

    /** Ends the screens that finished and resumes the one left on top. */
    public static void settle() {
        org.robolectric.android.controller.ActivityController<?> top = stack.peek();
        // Every finishing controller is stopped, destroyed and removed. Only the top one is paused
        // first, because the others were paused when open covered them.
        for (java.util.Iterator<org.robolectric.android.controller.ActivityController<?>> it = stack.iterator(); it.hasNext(); ) {
            org.robolectric.android.controller.ActivityController<?> c = it.next();
            if (c.get().isFinishing()) {
                if (c == top) {
                    c.pause();
                }
                c.stop().destroy();
                it.remove();
            }
        }
        // If the top changed, the new top is resumed. For example, stack [login, chooser, game]
        // with login and chooser finishing leaves game on top, and game is resumed.
        if (top != stack.peek() && !stack.isEmpty()) {
            stack.peek().resume();
        }
    }

    /** The game screen's WebView. */
    public static android.webkit.WebView web(android.app.Activity game) {
        // This relies on the WebView being the content frame's first child.
        return (android.webkit.WebView) ((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The bridge the game's page calls. */
    public static JSWrapper page(android.app.Activity game) {
        return (JSWrapper) shadowOf(web(game)).getJavascriptInterface("JSWrapper");
    }

    public static android.view.View view(android.app.Activity a, String id) {
        return a.findViewById(com.zalnorex.beesdk.utils.ResourceUtil.getViewId(a, id));
    }

    public static void click(android.app.Activity a, String id) {
        view(a, id).performClick();
    }

    public static void type(android.app.Activity a, String id, String text) {
        ((android.widget.TextView) view(a, id)).setText(text);
    }

    public static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    public static String text(String name) {
        Application app = RuntimeEnvironment.getApplication();
        return app.getString(com.zalnorex.beesdk.utils.ResourceUtil.getStringId(app, name));
    }

    /**
     * Posts the body as is, with no content type set, and parses the reply as JSON; an error
     * status makes getInputStream throw.
     */
    public static org.json.JSONObject post(String url, String body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        c.setDoOutput(true);
        try (java.io.OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes("UTF-8"));
        }
        return new org.json.JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    /** An account made at the account server, as registering elsewhere would make it. */
    public static void makeAccount(String name, String password) throws Exception {
        // Asks for a registration code first, then registers using the code the stub server
        // recorded and the password hashed by Md5Utils.signMd5 with the app name and charset.
        String base = server.base() + "/json.php?_c=User&_f=";
        post(base + "randcode", "account=" + name + "&todo=reg");
        post(base + "reg", "account=" + name + "&account_type=1&code=" + server.code(name, "reg") + "&pass="
                + com.zalnorex.beesdk.utils.Md5Utils.signMd5(password, com.zalnorex.beesdk.network.Constants.appName,
                com.zalnorex.beesdk.network.Constants.charset));
    }

    /** Logs in as the player does: UniLogin, the chooser, the login screen, until the gateway passed it. */
    public static void logIn(String name, String password) throws Exception {
        logIn(name, password, () -> com.melvetro.unisdk.base.UniSdkOpenApi.GetInstance().UniLogin((data, code) -> { }));
    }

    /** The same, started by the given call (the page's doLogin, say). */
    public static void logIn(String name, String password, Runnable start) throws Exception {
        makeAccount(name, password);
        start.run();
        // A single pass of the looper and of settle makes sure the screen that start opened is
        // recorded before open reads it.
        waitFor(() -> true);
        // The chooser's account button leads to the login screen, which open then checks and
        // builds.
        click(open(com.zalnorex.beesdk.activities.BeeChooseLoginActivity.class), "choose_account_bt");
        android.app.Activity login = open(com.zalnorex.beesdk.activities.BeeLoginActivity.class);
        type(login, "login_account_edit", name);
        type(login, "login_password_edit", password);
        click(login, "login_bt");
        // Login counts as done once the manager holds a non-empty uid.
        waitFor(() -> !com.melvetro.unisdk.platform.UniSdkManager.getInstance().getUniUid().isEmpty());
    }

    /** Runs the main looper until the condition holds, letting background requests finish. */
    public static void waitFor(BooleanSupplier condition) {
        // The limit is ten seconds of wall time, so background work gets real time to finish.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // settle runs on every pass, so screens that finished during the idle are ended before
            // the condition is checked.
            settle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 10 s");
            }
            try {
                // The short sleep gives background threads time between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
