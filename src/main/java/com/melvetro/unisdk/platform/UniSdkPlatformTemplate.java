/*
 * Declares the contract a channel implementation must fulfil: account, payment and event calls
 * that take the shared UniGameData, setters that fill game data fields one by one, and one hook
 * for each Activity lifecycle event, named like the calls GameActivity makes on UniSdkOpenApi.
 * Every method is abstract except onRequestPermissionsResult, which does nothing unless a subclass
 * overrides it.
 */
package com.melvetro.unisdk.platform;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.melvetro.unisdk.data.UniGameData;

import java.util.List;
import java.util.Map;

/**
 * 渠道sdk 接入 uni平台 的模板类：PlatformRouter 通过它调用登录/支付渠道
 */
public abstract class UniSdkPlatformTemplate {

	public abstract void bindAccount();

	public abstract void checkVersion();

	public abstract void exit(UniGameData uniSdkGameData);

	public abstract void fastLogin(UniGameData gameData);

	public abstract String getChannelId();

	public abstract String getGameDataAccountId();

	public abstract boolean hasFastLogin();

	public abstract void hideFloatBtn();

	public abstract void init(Activity act);

	/**
	 * Returns a boxed Boolean, so callers must allow for null as well as true and false.
	 */
	public abstract Boolean isGuest();

	public abstract void logEvent();

	public abstract void login(UniGameData gameData);

	public abstract void logout(UniGameData gameData);

	/**
	 * Unlike the plain Activity callback, this one also receives the current game data.
	 */
	public abstract void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data, UniGameData gameData);

	public abstract void onConfigurationChanged(Configuration newConfig);

	public abstract void onCreatRoleEvent(UniGameData uniSdkGameData);

	public abstract void onCreateGame(Activity act);

	public abstract void onDestroy(Activity act);

	public abstract void onEnterGameEvent(UniGameData uniSdkGameData);

	public abstract void onEnterLoginViewEvent();

	public abstract void onExitGame(UniGameData uniSdkGameData);

	public abstract void onGameCheckVersionBegin();

	/**
	 * The flag reports whether the version check succeeded; it is meant to be paired with
	 * onGameCheckVersionBegin.
	 */
	public abstract void onGameCheckVersionEnd(boolean isCheckSuccess);

	public abstract void onLevelUpEvent(UniGameData uniSdkGameData);

	public abstract void onNewIntent(Activity activity, Intent intent);

	public abstract void onOpenMainPage(UniGameData uniSdkGameData);

	public abstract void onPauseGame(Activity act);

	public abstract void onRestartGame(Activity act);

	public abstract void onResumeGame(Activity act);

	public abstract void onSaveInstanceState(Bundle outState);

	public abstract void onStartGame(Activity act);

	public abstract void onStopGame(Activity act);

	/**
	 * Takes price, product texts, currency, the caller's order id, custom data and two extension
	 * values, a string and an int, together with the game data.
	 */
	public abstract void pay(int amount, String productId, String productName, String productDesc, String customData,
			String currency, String cpOrderId, String ext, int extInt, UniGameData gameData);

	/**
	 * The game-data setters all take strings, including level and create time, so implementations
	 * receive them unparsed.
	 */
	public abstract void setGameDataAccountId(String accountId);

	public abstract void setGameDataRoleCreateTime(String roleCreateTime);

	public abstract void setGameDataRoleId(String roleId);

	public abstract void setGameDataRoleLevel(String level);

	public abstract void setGameDataRoleName(String roleName);

	public abstract void setGameDataServerId(String serverId);

	public abstract void setGameDataServerName(String serverName);

	public abstract void setHeightRate(double heightRate);

	public abstract void setLogStatus(boolean tag);

	public abstract void setLoginPlatform(int platform);

	public abstract void setMeanList(List<Integer> meanlist);

	public abstract void setScreenDirction(int screenDirction);

	public abstract void showFloatBtn();

	/**
	 * Events carry a free-form name and a map of parameters, along with the activity.
	 */
	public abstract void trackInAppEvent(Activity act, String eventName, Map<String, Object> params);

	/**
	 * 权限申请结果，渠道需要时覆盖
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
