/*
 * Connects the unified SDK template to a channel SDK that is reached through BeeSdk.getInstance().
 * The exit, float-button, init, login, logout, enter-game, pay, height-rate, log-status, mean-list
 * and in-app-event overrides forward their arguments to that singleton. Every other override
 * either has an empty body or returns null or false. init must run before pay, because it stores
 * the Activity that pay uses as the context for its toast. pay forwards only when UniSdkManager
 * holds a non-empty unified uid.
 */
package com.melvetro.unisdk.channel.beeimpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.Toast;

import com.melvetro.unisdk.data.UniGameData;
import com.melvetro.unisdk.platform.UniSdkManager;
import com.melvetro.unisdk.platform.UniSdkPlatformTemplate;

import java.util.List;
import java.util.Map;

/*
 * 渠道sdk   对接  uni-平台 类
 * 
 * 子类中只要借助渠道sdk自身publish类对应的接口即可以
 */

public class BeeToUniSdkImpl extends UniSdkPlatformTemplate{
	
	/**
	 * Holds the Activity from init; pay uses it as the Toast context, and it stays null until init
	 * runs.
	 */
	private Context _ctx = null;
	
	/**
	 * Created on the first getInstance call, and the same object is returned afterwards.
	 */
	private static BeeToUniSdkImpl instance = null;
	public static BeeToUniSdkImpl getInstance(){
		if(instance == null){
			instance = new BeeToUniSdkImpl();
		}	
		return instance;
	}
	

	@Override
	public void bindAccount() {
		
	}

	@Override
	public void checkVersion() {
		
	}

	@Override
	public void exit(UniGameData uniSdkGameData) {
		BeeSdk.getInstance().exit();
	}

	@Override
	public void fastLogin(UniGameData gameData) {
		
	}

	/**
	 * Returns null here, whereas UniSdkManager.getChannelId reads "channel_id" from PlatformConfig
	 * instead.
	 */
	@Override
	public String getChannelId() {
		
		return null;
	}

	@Override
	public String getGameDataAccountId() {
		return null;
	}

	@Override
	public boolean hasFastLogin() {
		return false;
	}

	@Override
	public void hideFloatBtn() {
		BeeSdk.getInstance().hideFloatBtn();
	}

	@Override
	public void init(Activity act) {
		// Stored before the channel init so that a later pay can show its not-logged-in toast.
		this._ctx = act;
		BeeSdk.getInstance().init(act);
	}

	@Override
	public Boolean isGuest() {
		return null;
	}

	@Override
	public void logEvent() {
		
	}

	@Override
	public void login(UniGameData gameData) {
		// gameData is ignored; UniSdkManager.login passes null here.
		BeeSdk.getInstance().doLogin();
	}

	@Override
	public void logout(UniGameData gameData) {
		BeeSdk.getInstance().doLogout();
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data, UniGameData paramUniGameData) {
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		
	}

	@Override
	public void onCreatRoleEvent(UniGameData uniSdkGameData) {
		
	}

	@Override
	public void onCreateGame(Activity act) {
		
	}

	@Override
	public void onDestroy(Activity act) {
		
	}

	@Override
	public void onEnterGameEvent(UniGameData uniSdkGameData) {
		
		BeeSdk.getInstance().onEnterGameEvent(uniSdkGameData);
	}

	@Override
	public void onEnterLoginViewEvent() {
		
	}

	@Override
	public void onExitGame(UniGameData uniSdkGameData) {
		
	}

	@Override
	public void onGameCheckVersionBegin() {
		
	}

	@Override
	public void onGameCheckVersionEnd(boolean isCheckSuccess) {
		
	}

	@Override
	public void onLevelUpEvent(UniGameData uniSdkGameData) {
		
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		
	}

	@Override
	public void onOpenMainPage(UniGameData uniSdkGameData) {
		
	}

	@Override
	public void onPauseGame(Activity act) {
		
	}

	@Override
	public void onRestartGame(Activity act) {
		
	}

	@Override
	public void onResumeGame(Activity act) {
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
	}

	@Override
	public void onStartGame(Activity act) {
		
	}

	@Override
	public void onStopGame(Activity act) {
		
	}

	@Override
	public void pay(int amount, String productId, String productName,
			String productDesc, String customData,
			String currency, String cpOrderId, String ext,
			int extInt, UniGameData gameData) {
		
		// UniSdkManager starts with an empty uid, so this is empty until setUniUid receives a
		// login result.
		String uid = UniSdkManager.getInstance().getUniUid();
		// Both null and "" count as not logged in: a message is shown and nothing is sent to the
		// channel.
		if(uid == null || uid.equals("")) {
			Toast.makeText(_ctx, "非登录状态,请先登录", Toast.LENGTH_SHORT).show();
			return;
		}
		// All ten arguments are passed through unchanged, in the same order.
		BeeSdk.getInstance().doPay(amount, productId, productName, productDesc, customData, 
				currency, cpOrderId, ext, extInt, gameData);
	}

	@Override
	public void setGameDataAccountId(String accountId) {
		
	}

	@Override
	public void setGameDataRoleCreateTime(String roleCreateTime) {
		
	}

	@Override
	public void setGameDataRoleId(String roleId) {
		
	}

	@Override
	public void setGameDataRoleLevel(String level) {
		
	}

	@Override
	public void setGameDataRoleName(String roleName) {
		
	}

	@Override
	public void setGameDataServerId(String serverId) {
		
	}

	@Override
	public void setGameDataServerName(String serverName) {
		
	}

	@Override
	public void setHeightRate(double heightRate) {
		// Forwarded without a range check; UniSdkManager.setHeightRate passes the game's value
		// straight through.
		BeeSdk.getInstance().setHeightRate(heightRate);
	}

	@Override
	public void setLogStatus(boolean tag) {
		// UniSdkManager.setLogStatus calls this after it has switched its own log flag.
		BeeSdk.getInstance().setLogStatus(tag);
	}

	@Override
	public void setLoginPlatform(int platform) {
		
	}

	@Override
	public void setMeanList(List<Integer> meanlist){
		BeeSdk.getInstance().setMeanList(meanlist);
	}
	
	@Override
	public void setScreenDirction(int screenDirction) {
		
	}

	@Override
	public void showFloatBtn() {
		BeeSdk.getInstance().showFloatBtn();
	}

	@Override
	public void trackInAppEvent(Activity act, String eventName,
			Map<String, Object> params) {
		// The Activity comes from the caller on each call, not from the _ctx stored by init.
		BeeSdk.getInstance().trackInAppEvent(act, eventName, params);
	}
}
