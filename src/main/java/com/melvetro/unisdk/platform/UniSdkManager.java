/*
 * Serves as the game-facing entry point. Most calls forward to PlatformRouter.getInstance(), and
 * role, enter-game and register events are also reported through ReportManager. init is
 * asynchronous: nothing is stored until UniSdkCommonUtils reports that the device id is ready. At
 * that point, the Activity, the init, logout and pay callbacks, and the router init are set up in
 * that order. The unified uid kept here gates payment in the channel implementation. showLogo
 * shows a full-screen toast image and reports through the show-logo callback after about two
 * seconds.
 */
package com.melvetro.unisdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.melvetro.unisdk.data.PlatformConfig;
import com.melvetro.unisdk.data.UniGameData;
import com.melvetro.unisdk.listener.UniInitCallback;
import com.melvetro.unisdk.listener.UniLoginCallback;
import com.melvetro.unisdk.listener.UniLogoutCallback;
import com.melvetro.unisdk.listener.UniPayCallback;
import com.melvetro.unisdk.listener.UniShowLogoCallback;
import com.melvetro.unisdk.report.ReportManager;
import com.melvetro.unisdk.utils.DrawableLoader;
import com.melvetro.unisdk.utils.UniErrCode;
import com.melvetro.unisdk.utils.UniSdkCommonUtils;
import com.melvetro.unisdk.utils.UniSdkLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**********************************************************
 * 
 * @名称：sdk的核心类
 * @功能：提供Unisdk 提供的所有接口的入口，同时实现统一标准的接口，并且屏蔽了各个渠道sdk自身的接口，保证正常运行。
 *********************************************************/
public class UniSdkManager {
	
	private static  String TAG = UniSdkManager.class.getSimpleName() ;
	private static UniSdkManager _instance = null;
	/**
	 * Assigned only when getInstance creates the instance; showLogo relies on it being set.
	 */
	public static UniListenerManager _listenerMgr = null;
	// sdk 是否初始化成功
	public static boolean initSuccess = false;
	
	private Context _ctx = null;
	private Activity _act = null;
	
	/**
	 * Starts empty and changes only through setUniUid. BeeToUniSdkImpl.pay refuses to pay while it
	 * is null or empty.
	 */
	private String _uniUid = ""; // uni平台 统一账号id
	
	public static UniSdkManager getInstance() {
		if(null == _instance) {
			_instance = new UniSdkManager();
			_listenerMgr = UniListenerManager.getInstance();
		}
		
		return _instance;
	}
	
	/**
	 * Both fields point to the same Activity object, which getContext returns.
	 */
	private void setActivity(Activity act) {
		this._act = act;
		this._ctx = act;
	}
	
	/**
	 * Set by the router's setScreenDirction; nothing in this class reads it.
	 */
	public int screenDirction = 1;
	
	public void exitgame(UniGameData uniSdkGameData){
		PlatformRouter.getInstance().exit(uniSdkGameData);
	}

	/**
	 * Returns "0" when "channel_id" is missing or empty, because DataTemplate.getData substitutes
	 * the default.
	 */
	public String getChannelId() {
		return PlatformConfig.getInstance().getData("channel_id", "0");
	}
	
	public Context getContext() {
		return this._ctx;
	}
	
	public String getGameDataAccountId() {
		
		return null;
	}
	
	public String getUniConfig(Context ctx, String key) {
		
		return PlatformRouter.getInstance().getLoginSdkValue(ctx, key);
	}
	
	public String getUniConfigByPaySdkData(Context ctx, String key) {
		
		return PlatformRouter.getInstance().getPaySdkValue(ctx, key);
	}

	public String getUniUid() {
		return this._uniUid;
	}
	
	public void hideFloatBtn(){

		PlatformRouter.getInstance().hideFloatBtn();
	}
	
	/**
	 * Returns before anything is set up. Until the device-id callback runs, no listeners are
	 * registered and any init result call would fail.
	 */
	public void init(final Activity act, UniInitCallback initCallback,UniLogoutCallback logoutCallback,UniPayCallback payCallback){
		UniSdkLog.d(TAG, "openapi init");
		UniSdkCommonUtils.initDeviceId(act, new UniSdkCommonUtils.InitDeviceIdCallBack() {
			
			@Override
			public void callBack() {
				// The Activity and the listeners are stored before the router init, so results
				// reported during that init can reach the game's callbacks.
				setActivity(act);
				ReportManager.getInstance().setActivity(act);
				UniListenerManager.getInstance().setInitListener(initCallback);
				UniListenerManager.getInstance().setLogoutListener(logoutCallback);
				UniListenerManager.getInstance().setPayListener(payCallback);
				PlatformRouter.getInstance().init(act);
			}
		});

	}
	
	public void logEvent() {
		PlatformRouter.getInstance().logEvent();
	}

	public void login(UniLoginCallback loginCallback){
		UniSdkLog.d(TAG, "UniSdkManager : login");
		// The callback must be registered before the channel login starts, so that the login
		// result can be delivered.
		UniListenerManager.getInstance().setLoginListener(loginCallback);

		// No game data exists at login time, so null is passed.
		PlatformRouter.getInstance().login(null);
	}

	public void logout(UniGameData uniSdkGameData){
		
		PlatformRouter.getInstance().logout(uniSdkGameData);
	}
	
	public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data, UniGameData uniSdkGameData) {
		PlatformRouter.getInstance().onActivityResult(act, requestCode, resultCode, data, uniSdkGameData);
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		PlatformRouter.getInstance().onConfigurationChanged(newConfig);
		
		
	}
	
	public void onCreatRoleEvent(UniGameData uniSdkGameData) {
		// The channel receives the event first, then the report is sent with the same data.
		PlatformRouter.getInstance().onCreatRoleEvent(uniSdkGameData);
		ReportManager.getInstance().reportCreateRole(uniSdkGameData);
	}
	
	public void onDestroy(Activity act) {
		PlatformRouter.getInstance().onDestroy(act);
	}
	
	public void onEnterGameEvent(UniGameData uniSdkGameData) {
		PlatformRouter.getInstance().onEnterGameEvent(uniSdkGameData);
		ReportManager.getInstance().reportEnterGame(uniSdkGameData);
	}
	
	public void onEnterLoginViewEvent() {
		
		PlatformRouter.getInstance().onEnterLoginViewEvent();
	}
	
	public void onExitGame(UniGameData uniSdkGameData) {
		PlatformRouter.getInstance().onExitGame(uniSdkGameData);
		
	}
	
	public void onLevelUpEvent(UniGameData uniSdkGameData) {
		PlatformRouter.getInstance().onLevelUpEvent(uniSdkGameData);
		
	}
	
	public void onNewIntent(Activity act, Intent data) {
		PlatformRouter.getInstance().onNewIntent(act, data);
	}
	
	public void onOpenMainPage(UniGameData uniSdkGameData) {
		PlatformRouter.getInstance().onOpenMainPage(uniSdkGameData);
	}
	
	public void onPauseGame(Activity act) {
		PlatformRouter.getInstance().onPauseGame(act);
	}
	
	public void onRegisterFinish(UniGameData uniSdkGameData){
		// Only reports the event; PlatformRouter is not called.
		ReportManager.getInstance().reportRegister(uniSdkGameData);
	}
	
	public void onRestartGame(Activity act) {
		PlatformRouter.getInstance().onRestartGame(act);
	}
	
	public void onResumeGame(Activity act) {
		PlatformRouter.getInstance().onResumeGame(act);
	}
	
	
	public void onSaveInstanceState(Bundle outState) {
		PlatformRouter.getInstance().onSaveInstanceState(outState);
	}
	
	public void onStartGame(Activity act) {
		PlatformRouter.getInstance().onStartGame(act);
	}
	
	public void onStopGame(Activity act) {
		PlatformRouter.getInstance().onStopGame(act);
	}
	
	
	public void pay(final int amount, final String productId,
            final String productName, final String productDesc, final String customData,
            final String currency, final String cpOrderId, final String ext, final int extInt, final UniGameData gameData){
		
		PlatformRouter.getInstance().pay(amount, productId, productName, productDesc, customData,
	            currency, cpOrderId, ext, extInt, gameData);
		
		
		
	}
	
	/**
	 * Empty: unlike the other setGameData methods, nothing is forwarded.
	 */
	public void setGameDataAccountId(String accountId) {
		
	}
	
	
	public void setGameDataRoleCreateTime(String roleCreateTime) {
		
		PlatformRouter.getInstance().setGameDataRoleCreateTime(roleCreateTime);
	}
	
	public void setGameDataRoleId(String roleId) {
		
		PlatformRouter.getInstance().setGameDataRoleId(roleId);
	}
	
	public void setGameDataRoleLevel(String level) {
		
		PlatformRouter.getInstance().setGameDataRoleLevel(level);
	}
	
	public void setGameDataRoleName(String roleName) {
		
		PlatformRouter.getInstance().setGameDataRoleName(roleName);
	}
	
	public void setGameDataServerId(String serverId) {
		
		PlatformRouter.getInstance().setGameDataServerId(serverId);
	}
	
	public void setGameDataServerName(String serverName) {
		PlatformRouter.getInstance().setGameDataServerName(serverName);
	}
	
	public void setHeightRate(double fHeightRate) {
		
		PlatformRouter.getInstance().setHeightRate(fHeightRate);
	}
	
	
	public void setLogStatus(boolean tag) {
		// The local log flag switches before the channel is told.
		UniSdkLog.setOpenLog(tag);
		PlatformRouter.getInstance().setLogStatus(tag);
	}
	
	public void setLoginPlatform(int platform){
		UniSdkLog.d(TAG, "UniSdkManager : setLoginPlatform");
		
		PlatformRouter.getInstance().setLoginPlatform(platform);
	}
	public void setMeanList(List<Integer> meanlist){
		
		PlatformRouter.getInstance().setMeanList(meanlist);
	}
	
	public void setScreenDirction(int screenDirction) {
		
		PlatformRouter.getInstance().setScreenDirction(screenDirction);

	}
	
	public void setUniUid(String uid) {
		// A non-empty value lets BeeToUniSdkImpl.pay proceed to the channel.
		this._uniUid = uid;
		
	}
	
	
	public void showFloatBtn() {
		
	    PlatformRouter.getInstance().showFloatBtn();
	}
	
	/**
	 * 显示全屏闪屏图片，约2秒后回调闪屏结果
	 */
	public void showLogo(final Activity act,final String logoName,final UniShowLogoCallback logoCallback){
		// Stored before the UI-thread task, so getContext returns this Activity right away.
		this.setActivity(act);
		//设置闪屏的 回调
		act.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UniSdkLog.d(TAG, "showLogo : 设置闪屏接口");
				// Registered before either CallShowLogoResult below, which avoids a null callback.
				_listenerMgr.setShowLogoListener(logoCallback);
				UniSdkLog.d(TAG, "showLogo : 开始设置闪屏，以及闪屏图片");
				Toast toast = new Toast(act.getApplicationContext());
				View viewToast = new View(act.getApplicationContext());
				
				WindowManager w = (WindowManager) act.getSystemService(Context.WINDOW_SERVICE);
				
				DisplayMetrics metrics = new DisplayMetrics();
				w.getDefaultDisplay().getMetrics(metrics);
				UniSdkLog.i(TAG, "width :" + metrics.widthPixels + "height :" + metrics.heightPixels);
				
				// The blank view is sized to the display's full pixel width and height and fills
				// the toast.
				viewToast.setLayoutParams(new ViewGroup.LayoutParams(metrics.widthPixels,metrics.heightPixels));
				toast.setView(viewToast);
				toast.setGravity(Gravity.FILL, 0, 0);
				toast.setDuration(2000);
				// A null drawable sends the flow to the else branch, which skips the toast.
				Drawable d = DrawableLoader.loadDrawable(act.getApplicationContext(),logoName);
				UniSdkLog.d(TAG, "showLogo : 设置闪屏结束");
			    try {
			    	// Reads Toast's internal mTN object and its mParams window parameters through
			    	// reflection.
			    	Field field = Toast.class.getDeclaredField("mTN");
			    	field.setAccessible(true);//设置可访问范围
			    	Object obj = field.get(toast);//取出toast内部的TN对象
			    	Field tnParamsField = Class.forName("android.widget.Toast$TN").getDeclaredField("mParams");
			    	tnParamsField.setAccessible(true);//设置可访问范围
			    	WindowManager.LayoutParams params = (WindowManager.LayoutParams) tnParamsField.get(obj);
			    	
			    	// Replaces all window flags with FLAG_LAYOUT_IN_SCREEN only; if the reflection
			    	// fails, the exception is printed and the toast still shows.
			    	params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
			    	
			    	
			    	UniSdkLog.e("test", "showLogo Success");
			    	
			    }catch (IllegalAccessException e) {
			    	e.printStackTrace();
			    } catch (IllegalArgumentException e) {
			    	e.printStackTrace();
			    } catch (NoSuchFieldException e) {
			    	e.printStackTrace();
			    } catch (ClassNotFoundException e) {
			    	e.printStackTrace();
			    }
			    
				if(d != null) {
					UniSdkLog.d(TAG, "showLogo : 闪屏图片存在，开始启动闪屏");
					toast.getView().setBackgroundDrawable(d);
					toast.show();
					UniSdkLog.d(TAG, "showLogo : 开启新线程，处理闪屏结束事件");
					// Waits 2000 ms off the UI thread, then posts the callback back onto the UI
					// thread; if the wait is interrupted, no callback is made.
					new Thread(){
						@Override
						public void run() {
							try {
								sleep(2000L);
								act.runOnUiThread(new Runnable() {
									
									public void run() {
										UniSdkLog.d(TAG, "showLogo : 闪屏结束");
										_listenerMgr.CallShowLogoResult("showlogo success", UniErrCode.COMMON_SUCCESS);
									}
								});
							} catch (InterruptedException e) {
								UniSdkLog.d(TAG, "showLogo : 新线程中处理出错");
								e.printStackTrace();
							}
						}
					}.start();
					UniSdkLog.d(TAG, "showLogo : 新线程已经开启成功");
				} else {
					UniSdkLog.d(TAG, "showLogo : 闪屏图片不存在，闪屏结束");
					// Uses the same success code as a shown logo, so only the info text tells the
					// two outcomes apart.
					_listenerMgr.CallShowLogoResult("showlogo png not found", UniErrCode.COMMON_SUCCESS);
				}
        	
			}
		});
	}
	
	public void trackInAppEvent(Activity act, String eventName, Map<String, Object> eventValue) {
		// The Activity is passed per call, not taken from the one stored by init or showLogo.
		PlatformRouter.getInstance().trackInAppEvent(act, eventName, eventValue);
	}
}
