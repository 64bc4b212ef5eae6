/*
 * Drives the login callback path end to end against the local test server. A guest session is
 * created over HTTP and handed to the listener manager as if the login screen had finished, and
 * the result that reaches UniLogin's callback is checked. Three sessions go through in turn: a
 * real one, one with an invented sid, and a real one again after the check URL points at an HTML
 * page. Each case relies on the callback registered at the start staying in place.
 */
package com.melvetro.unisdk.channel.beeimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jallera.tapheros.gp.TestEnv;
import com.melvetro.unisdk.base.UniSdkOpenApi;
import com.melvetro.unisdk.utils.UniErrCode;
import com.zalnorex.beesdk.listeners.BeeListenerManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class BeeSdkTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.start();
    }

    @After
    public void tearDown() {
        TestEnv.stop();
    }

    @Test
    public void gatewayPassesLiveSessionAndRefusesMadeUpToken() throws Exception {
        TestEnv.game();
        // An array lets the lambda store the callback's data and code, since captured locals must
        // be effectively final.
        final Object[] result = new Object[2];
        UniSdkOpenApi.GetInstance().UniLogin((data, code) -> {
            result[0] = data;
            result[1] = code;
        });
        TestEnv.waitFor(() -> true);
        JSONObject session = TestEnv.post(TestEnv.server.base() + "/json.php?_c=User&_f=guest", "guest=&device=d")
                .getJSONObject("data");

        BeeListenerManager.getInstance().callLoginCallback(0, session.toString());
        TestEnv.waitFor(() -> result[1] != null);
        assertEquals(UniErrCode.COMMON_SUCCESS, result[1]);
        JSONObject data = new JSONObject((String) result[0]);
        assertEquals("3001_" + session.getString("uid"), data.getString("uni_user_id"));
        assertEquals(session.getString("uid"), data.getString("user_id"));
        assertTrue(data.getString("ticket").length() > 0);

        // Cleared so the next wait stops on this callback's code, not on the earlier success.
        result[1] = null;
        BeeListenerManager.getInstance().callLoginCallback(0,
                "{\"uid\":\"" + session.getString("uid") + "\",\"sid\":\"made-up\"}");
        TestEnv.waitFor(() -> result[1] != null);
        assertEquals(UniErrCode.LOGIN_RESULT_FAILED, result[1]);

        // a check server answering with a page instead of JSON
        result[1] = null;
        BeeSdkCodeContent.LOGIN_URL = TestEnv.server.base() + "/game/index.html";
        BeeListenerManager.getInstance().callLoginCallback(0, session.toString());
        TestEnv.waitFor(() -> result[1] != null);
        assertEquals(UniErrCode.LOGIN_RESULT_FAILED, result[1]);
    }
}
