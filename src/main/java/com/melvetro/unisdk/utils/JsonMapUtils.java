/*
 * Flattens a JSONObject into one flat map. String values are kept as they are and other scalars
 * are stored as text. Each non-empty nested object, and each object inside an array, is flattened
 * by a recursive call and merged in through mergeMaps, so the nesting key itself never appears and
 * keys from every depth share one namespace.
 */
package com.melvetro.unisdk.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapUtils {
    private static String TAG = JsonMapUtils.class.getSimpleName();

    /**
     * Copies every left entry into rightMap and returns rightMap itself, so left wins on a shared
     * key: left {a:1} and right {a:2,b:3} give {a:1,b:3}. A null rightMap becomes a new map;
     * leftMap must not be null.
     */
    public static Map<String, String> mergeMaps(Map<String, String> leftMap, Map<String, String> rightMap) {
        if (rightMap == null) {
            rightMap = new HashMap<>();
        }

        Iterator<String> leftIter = leftMap.keySet().iterator();

        while (leftIter.hasNext()) {
            String key = leftIter.next();
            rightMap.put(key, leftMap.get(key));
        }

        return rightMap;
    }

    public static final Map parseJsonToMap(JSONObject jsonObj) {
        Map map = new HashMap();
        Iterator iter = jsonObj.keys();

        while (iter.hasNext()) {
            String key = (String) iter.next();

            try {
                Object e = jsonObj.get(key);
                if (e instanceof String) {
                    UniSdkLog.d(TAG, "ParseJsonToMap: key=" + key + " ,value=" + e);
                    map.put(key, e);
                } else if (e instanceof JSONObject) {
                    JSONObject jsonArr = (JSONObject) e;
                    if (jsonArr.keys().hasNext()) {
                        // The child's map is passed as left, so a nested key overwrites a parent
                        // value already stored under the same name.
                        map = mergeMaps(parseJsonToMap(jsonArr), map);
                    }
                } else if (e instanceof JSONArray) {
                    JSONArray jsonArr1 = (JSONArray) e;

                    for (int i = 0; i < jsonArr1.length(); ++i) {
                        // An element that is not an object throws here, and the catch below ends
                        // the loop for this whole array.
                        JSONObject jo = jsonArr1.getJSONObject(i);
                        if (jo.keys().hasNext()) {
                            map = mergeMaps(parseJsonToMap(jo), map);
                        }
                    }
                } else {
                    // Numbers, booleans and JSONObject.NULL go in as their text, e.g. 1001 as "1001".
                    map.put(key, e.toString());
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        return map;
    }
}
