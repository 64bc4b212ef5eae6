package com.zalnorex.beesdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.zalnorex.beesdk.analytics.AppsFlyerHelper;
import com.zalnorex.beesdk.listeners.BeeInitListener;
import com.zalnorex.beesdk.listeners.BeeLoginListener;
import com.zalnorex.beesdk.listeners.BeeLogoutListener;
import com.zalnorex.beesdk.listeners.BeePayListener;
import com.zalnorex.beesdk.utils.BeeCommonUtils;

import java.util.List;
import java.util.Map;

/**
 * Sdk base transfer methods, All sdk areas of invocation require this class to perform
 * 
 * SDK transfer的方法
 */
public class BeeSdkBaseTransit {
    /**
     * Menu ids passed through setMeanList.
     */
    public static Integer BEESDK_MEAN_LOGOUT = 1;   // Mean of logout
    public static Integer BEESDK_MEAN_SECURITY = 2; // Mean of Security
    public static Integer BEESDK_MEAN_CUSTOMER_SERVICE = 3; // Mean of customer service
    /**
     * The pay constants reuse the menu values: Google is 1 and Razer is 2. Each holds its own
     * reference, so reassigning one field later does not change the other.
     */
    public static Integer BEESDK_PAY_BY_GOOGLE = BEESDK_MEAN_LOGOUT; // Pay by Google
    public static Integer BEESDK_PAY_BY_RAZER = BEESDK_MEAN_SECURITY; // Pay by Razer

	private static BeeSdkBaseTransit instance;

	private BeeSdkBaseTransit() {

	}

    /**
     * Stateless facade; every call below is handed to the BeeSdkBasePlatform singleton.
     */
    public static BeeSdkBaseTransit getInstance() {
        if (instance == null) {
            instance = new BeeSdkBaseTransit();
        }
        return instance;
    }

    /**
     * Reads the stored uid with no context, so it depends on getSharedString working without one.
     */
    public String getUid() {
        return BeeCommonUtils.getSharedString(null, BeeCommonUtils.uidKey);
    }

    public String getUserName() {
        return BeeCommonUtils.getSharedString(null, BeeCommonUtils.accountKey);
    }

    /**
     * Call to hide float button
     */
    public void hideFloatBtn(Activity activity) {
        BeeSdkBasePlatform.getInstance().hideFloatBtn(activity);
    }
    
    /**
     * Init, called from the app entry activity
     * @param activity
     * @param bInitData 
     * 		Parameters
     * @param bInitListener 
     * 		Init feedback
     * @param bLogoutListener 
     * 		Logout feedback
     * 
     * 初始化，由应用程序入口活动调用
     * @param activity
     * @param bInitData 
     * 		Parameters
     * @param bInitListener 
     * 		初始化回调
     * @param bLogoutListener 
     * 		退出登录回调
     */
    public void init(Activity activity, BeeInitData bInitData, BeeInitListener bInitListener, BeeLogoutListener bLogoutListener) {
        BeeSdkBasePlatform.getInstance().init(activity, bInitData, bInitListener, bLogoutListener);
    }

    /**
     * trigger the login
     * @param context
     * @param bLoginListener 
     * 		Login callback Interface
     * 
     * 触发器登录
     * @param context
     * @param bLoginListener 
     * 		登录回调接口
     */
    public void login(Context context, BeeLoginListener bLoginListener) {
        BeeSdkBasePlatform.getInstance().login(context, bLoginListener);
    }

    /**
     * logout interface
     * @param context
     * 
     * 退出登录接口
     */
    public void logout(Context context) {
    	BeeSdkBasePlatform.getInstance().logout(context);
    }
    
    /**
     * 切换屏幕
     * @param conf
     */
    public void onConfigurationChanged(Configuration conf) {
    	BeeSdkBasePlatform.getInstance().onConfigurationChanged(conf);
    }

    /**
     * Hide float button on destroy
     * @param activity
     * 
     * 销毁时隐藏悬浮按钮
     */
    public void onDestroy(Activity activity) {
    	// Only hides the float button; no other teardown is done here.
    	BeeSdkBasePlatform.getInstance().hideFloatBtn(activity);
    }

    /**
     * Forward pause to the platform.
     * @param activity
     * 
     * 暂停
     */
    public void onPause(Activity activity) {
    	BeeSdkBasePlatform.getInstance().onPause(activity);
    }

    /**
     * Forward resume to the platform.
     * @param activity
     * 
     * 恢复
     */
    public void onResume(Activity activity) {
    	// Uses android.util.Log directly, so BeeSdkLog.setOpenLog(false) does not silence this
    	// line.
    	Log.d("BeeSdkBaseTransit", "onResume");
    	BeeSdkBasePlatform.getInstance().onResume(activity);
    }

    /**
     * Purchase
     * @param context
     * @param bOrderInfo 
     * 		order info
     * 
     * 购买
     * @param context
     * @param bOrderInfo 
     * 		订单信息
     */
    public void pay(Context context, BeeOrderInfo bOrderInfo) {
    	BeeSdkBasePlatform.getInstance().pay(context, bOrderInfo);
    }

	public void setHeightRate(double heightRate) {
		BeeSdkBasePlatform.getInstance().setHeightRate(heightRate);
	}

    public void setMeanList(List<Integer> meanList) {
        BeeSdkBasePlatform.getInstance().setMeanList(meanList);
    }

    /**
     * 
     * setPayListener
     * @param context
     * @param bPayListener
     * 		Callback interface
     * 
     *  支付接口
     * @param context
     * @param bPayListener
     * 		支付回调接口
     */
    public void setPayListener(Context context, BeePayListener bPayListener) {
        BeeSdkBasePlatform.getInstance().setPayListener(context, bPayListener);
    }

    /**
     * setServerId
     * @param serverId
     * 设置服务器id
     */
    public void setServerId(String serverId) {
        BeeSdkBasePlatform.getInstance().setServerId(serverId);
    }


    /**
     *  Call to show float button
     * @param activity
     * 
     * 调用显示悬浮按钮
     */
    public void showFloatBtn(Activity activity) {
    	BeeSdkBasePlatform.getInstance().showFloatBtn(activity);
    }

    /**
     * trackInAppEvent
     * @param activity
     * @param eventName
     * @param values
     * 
     * 跟踪应用内事件
     * @param activity
     * @param eventName
     * @param values
     */
    public void trackInAppEvent(Activity activity, String eventName, Map<String, Object> values) {
    	// Goes straight to AppsFlyerHelper rather than through BeeSdkBasePlatform.
    	AppsFlyerHelper.logEvent(activity, eventName, values);
    }
    
}
