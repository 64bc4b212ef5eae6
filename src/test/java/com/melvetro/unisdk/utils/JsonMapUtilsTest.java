/*
 * Checks that config JSON flattens into a string map: numbers and booleans come out as their text,
 * and keys of the nested pay object are read at the top level, as "coda" is here.
 */
package com.melvetro.unisdk.utils;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsonMapUtilsTest {

    @Test
    public void configNumbersAndFlagsComeOutAsText() throws Exception {
        Map<String, String> map = JsonMapUtils.parseJsonToMap(new JSONObject("{\"appid\":1001,\"flyPay\":false,\"pay\":{\"coda\":\"1\"}}"));
        String appid = map.get("appid");
        assertEquals("1001", appid);
        assertEquals("false", map.get("flyPay"));
        assertEquals("1", map.get("coda"));
    }
}
