/*
 * Checks how the game screen's WebView client serves page resources once interception is on. A
 * file with a newly published version is downloaded once and afterwards served from the local
 * resource folder. A file whose version is unchanged comes from the packaged assets without any
 * request. A file the version map does not list is left to the network, and a failed download is
 * tried again on the next request.
 */
package com.jallera.tapheros.gp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ResourceCacheTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.start();
    }

    @After
    public void tearDown() {
        TestEnv.stop();
    }

    /**
     * Minimal GET request for the client. Only the URL matters to these tests: it is never a
     * main-frame request, a redirect or a gesture, and its headers are null.
     */
    private static WebResourceRequest get(final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return false;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }

    /**
     * Counts the requests the stub server logged whose path equals this one exactly.
     */
    private static long fetches(String path) {
        return TestEnv.server.requests.stream().filter(r -> r.equals(path)).count();
    }

    @Test
    public void newerVersionFetchesChangedFileOnceAndServesTheRestLocally() throws Exception {
        TestEnv.server.publish("game.js", "window.version = 2;");
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // This waits until the screen turns interception on, so the calls below go through the
        // caching logic.
        TestEnv.waitFor(() -> Global.isIntercept);
        WebView web = TestEnv.web(game);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String base = TestEnv.server.base() + "/game/";

        WebResourceResponse changed = client.shouldInterceptRequest(web, get(base + "game.js"));
        assertEquals("window.version = 2;", new String(changed.getData().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals(1, fetches("/game/game.js"));
        // The downloaded copy is written under ResManager.resPath, and that file lets the next
        // request skip the network.
        assertTrue(new File(ResManager.resPath, "game.js").isFile());

        WebResourceResponse cached = client.shouldInterceptRequest(web, get(base + "game.js"));
        assertEquals("window.version = 2;", new String(cached.getData().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals(1, fetches("/game/game.js"));

        // index.html keeps its version, so its bytes must match the packaged asset byte for byte
        // and the server must see no fetch.
        WebResourceResponse unchanged = client.shouldInterceptRequest(web, get(base + "index.html"));
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/bin/index.html")), unchanged.getData().readAllBytes());
        assertEquals(0, fetches("/game/index.html"));
        // a file the map does not list goes to the network
        assertNull(client.shouldInterceptRequest(web, get(base + "other.png")));
    }

    @Test
    public void failedDownloadIsFetchedAgainNextTime() throws Exception {
        TestEnv.server.publish("game.js", "window.version = 2;");
        // Taking the content out after publishing keeps the new version listed while making the
        // download fail.
        byte[] content = TestEnv.server.files.remove("game.js");
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        TestEnv.waitFor(() -> Global.isIntercept);
        WebView web = TestEnv.web(game);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String url = TestEnv.server.base() + "/game/game.js";
        // This download fails, and the test only checks that it was attempted once.
        client.shouldInterceptRequest(web, get(url));
        assertEquals(1, fetches("/game/game.js"));

        // With the content restored, a second fetch must happen, which shows the failed attempt
        // left nothing to serve from the cache.
        TestEnv.server.files.put("game.js", content);
        WebResourceResponse second = client.shouldInterceptRequest(web, get(url));
        assertEquals(2, fetches("/game/game.js"));
        assertEquals("window.version = 2;", new String(second.getData().readAllBytes(), StandardCharsets.UTF_8));
    }
}
