/*
 * Parses the config asset as JSON and spreads it over three config singletons: every top-level
 * string value goes to PlatformConfig under its own key, and the login and payment sections, when
 * present, are turned into maps for LoginSdkConfig and PaySdkConfig. check returns true once all
 * of this succeeds and false if anything throws, after logging. A missing or malformed asset
 * therefore yields false, and a failure while reading a section leaves the string keys already
 * stored in PlatformConfig.
 */
package com.melvetro.unisdk.platform;

import android.app.Activity;

import com.melvetro.unisdk.data.LoginSdkConfig;
import com.melvetro.unisdk.data.PaySdkConfig;
import com.melvetro.unisdk.data.PlatformConfig;
import com.melvetro.unisdk.utils.DrawableLoader;
import com.melvetro.unisdk.utils.JsonMapUtils;
import com.melvetro.unisdk.utils.UniSdkLog;
import com.melvetro.unisdk.utils.UniSdkStaticContent;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 平台初始化验证：读取配置文件 uni_config，填充 PlatformConfig、LoginSdkConfig、PaySdkConfig
 */
public class PlatformInitChecker {

	private static String TAG = PlatformInitChecker.class.getSimpleName();

	public static boolean check(Activity act) {
		String content = DrawableLoader.readFile(act, UniSdkStaticContent.OP_CONFIG_FILE);
		try {
			// readFile returns "" for a missing asset, and parsing "" throws, so a missing file
			// ends in the catch and returns false.
			JSONObject jsonObj = new JSONObject(content);
			Iterator<String> keys = jsonObj.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				Object value = jsonObj.get(key);
				// Numbers, booleans, arrays and nested objects are skipped here; only the two
				// named nested sections are read, below.
				if (value instanceof String) {
					PlatformConfig.getInstance().setData(key, (String) value);
				}
			}
			if (jsonObj.has(UniSdkStaticContent.LOGIN_SDK_NAME)) {
				LoginSdkConfig.getInstance().setMap(JsonMapUtils.parseJsonToMap(jsonObj.getJSONObject(UniSdkStaticContent.LOGIN_SDK_NAME)));
			}
			if (jsonObj.has(UniSdkStaticContent.PAYMENT_SDK_NAME)) {
				PaySdkConfig.getInstance().setMap(JsonMapUtils.parseJsonToMap(jsonObj.getJSONObject(UniSdkStaticContent.PAYMENT_SDK_NAME)));
			}
			return true;
		} catch (Exception e) {
			UniSdkLog.e(TAG, "check: " + UniSdkStaticContent.OP_CONFIG_FILE + " 读取失败", e);
			return false;
		}
	}
}
