/*
 * Acts as the single process-wide entry point of the SDK, holding the init state and routing the
 * game's init, login, logout, payment and float-bar calls. init must run first: it stores the init
 * data and activity, registers lifecycle callbacks and creates the social-login and Google Play
 * billing managers, and most public entries refuse with a tip_sdk_not_init toast until then.
 * Login, logout and order requests go out as WebTask2 jobs tagged with a Constants code, and every
 * response comes back through onWebTaskFinish, which branches on that code. A successful order
 * either opens a web-payment screen or starts a Google Play purchase, whose outcome returns
 * through the GooglePayManager.PayCallback methods and is passed to the pay listener and to
 * analytics events. Login state lives in shared preferences through BeeCommonUtils, and the
 * lifecycle callbacks read it to show or hide the float bar and to query purchases again.
 */
package com.zalnorex.beesdk.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.melvetro.unisdk.channel.beeimpl.BeeSdk;
import com.melvetro.unisdk.utils.UniSdkLog;
import com.fengguo.jz.permissions.PermissionCallback;
import com.fengguo.jz.permissions.PermissionUtils;
import com.zalnorex.beesdk.analytics.AppsFlyerHelper;
import com.zalnorex.beesdk.analytics.GooglePayManager;
import com.zalnorex.beesdk.analytics.SocialLoginManager;
import com.zalnorex.beesdk.activities.BeeChooseLoginActivity;
import com.zalnorex.beesdk.activities.BeeH5PaySelectActivity;
import com.zalnorex.beesdk.activities.BeeRazerPayWebView;
import com.zalnorex.beesdk.activities.BeeUserCenterActivity;
import com.zalnorex.beesdk.network.Constants;
import com.zalnorex.beesdk.network.WebTask2;
import com.zalnorex.beesdk.network.WebTaskListener2;
import com.zalnorex.beesdk.floatbar.BeeFloatBarWindowManager;
import com.zalnorex.beesdk.listeners.BeeInitListener;
import com.zalnorex.beesdk.listeners.BeeListenerManager;
import com.zalnorex.beesdk.listeners.BeeLoginListener;
import com.zalnorex.beesdk.listeners.BeeLogoutListener;
import com.zalnorex.beesdk.listeners.BeePayListener;
import com.zalnorex.beesdk.utils.BeeAccountInfoUtils;
import com.zalnorex.beesdk.utils.BeeCommonUtils;
import com.zalnorex.beesdk.utils.BeeSdkLog;
import com.zalnorex.beesdk.utils.ResourceUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK platform entry: init, login, logout, payment and float bar.
 */
public class BeeSdkBasePlatform implements GooglePayManager.PayCallback, WebTaskListener2{

    private String TAG = BeeSdkBasePlatform.class.getSimpleName();

    /**
     * Lazily created shared instance; the lifecycle callbacks and the public entries all reach
     * platform state through it.
     */
    private static BeeSdkBasePlatform instance;

    /**
     * Set by the first init that passes its guard and never cleared here, so a later init call
     * returns at once and keeps the first call's data, activity and listeners.
     */
    private boolean isInit = false;

    /**
     * Created in init and null before it; the logout success path checks for null before calling
     * its logout.
     */
    private SocialLoginManager mBeeThirdLoginManager = null;

    /**
     * Package-visible and created once in init; onWebTaskFinish starts purchases with it and the
     * resume callback and setServerId query purchases through it.
     */
    GooglePayManager mBeeGooglePayBillingManager = null;

    /**
     * Copied from the init data in init and returned by getGameId; later changes to the init data
     * object do not update it.
     */
    private String gameId = "";

    /**
     * Copied from the init data in init and returned by getLoginTag.
     */
    private int loginTag = 0;

    /**
     * Starts as an empty BeeInitData so getBeeInitData and setServerId have an object before init;
     * init replaces it with the caller's instance.
     */
    private BeeInitData beeInitData = new BeeInitData();

    /**
     * Private so the only instance is the one handed out by getInstance.
     */
    private BeeSdkBasePlatform() {}

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static BeeSdkBasePlatform getInstance() {
        if(instance == null)
            instance = new BeeSdkBasePlatform();
        return instance;
    }

    public BeeInitData getBeeInitData() {
        return beeInitData;
    }

    public SocialLoginManager getBeeThirdLoginManager() {
        return mBeeThirdLoginManager;
    }

    public GooglePayManager getGooglePayManager() {
        return mBeeGooglePayBillingManager;
    }

    /**
     * sdk init method.
     *
     * @param activity activity context
     * @param beeInitData init param
     * @param beeInitListener init listener for init
     * @param logoutListener logout listener
     */
    public void init(Activity activity, BeeInitData beeInitData, BeeInitListener beeInitListener,
                     BeeLogoutListener logoutListener) {
        //已经初始化，不重复
        if(isInit) {
            // A repeat call is ignored entirely, including the new activity and listeners it
            // carries.
            return;
        }
        // The caller's object replaces the default, and setServerId later writes into this same
        // object.
        this.beeInitData = beeInitData;
        //保存全局Activity引用
        BeeCommonUtils.setActivity(activity);
        //监听 Activity 生命周期
        BeeCommonUtils.currentActivity.getApplication().registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        /** 动态申请读写权限 */
        checkPermission();
        //设置监听回调
        BeeListenerManager.getInstance().setInitListener(beeInitListener);
        // Both listeners are stored before the init callback fires, so the init listener can rely
        // on them being set.
        BeeListenerManager.getInstance().setLogoutListener(logoutListener);
        //标记SDK 已经初始化
        isInit = true;

        // Cached copies read once here; they are not refreshed if the init data changes
        // afterwards.
        gameId = beeInitData.getGameId();
        loginTag = beeInitData.getLoginTag();
        // 保存游戏设计的屏幕宽度和高度
        DisplayMetrics metric = new DisplayMetrics();
        // Reads the pixel size of the display of the activity passed in and keeps it in static
        // BeeCommonUtils fields.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        BeeCommonUtils.screenWidth = metric.widthPixels;
        BeeCommonUtils.screenHeight = metric.heightPixels;

        // Clears isLoginKey so the resume paths do not show the float bar until it is set true
        // again; loginStatusKey is left as it was, so an earlier session can still lead login into
        // quickLogin.
        BeeCommonUtils.saveBoolean(activity, BeeCommonUtils.isLoginKey, false);
        //初始化成功回调接口
        BeeListenerManager.getInstance().callInitCallback(0, "init success");

        //初始化 java版本 facebook 和 gmail登录方式
        mBeeThirdLoginManager = new SocialLoginManager(
                beeInitData.getServerClientId(),
                beeInitData.getFacebookAppid());

        //初始化 谷歌支付
        if (mBeeGooglePayBillingManager == null){
            // Created only when absent, with this platform as its PayCallback, so billing results
            // arrive in onPaySuccess, onGooglePayFail and the other callback methods below. The
            // init callback has already fired by this point, so a listener that reads
            // getGooglePayManager or getBeeThirdLoginManager inside it on the first init gets
            // null.
            mBeeGooglePayBillingManager = new GooglePayManager(activity , this);
        }

        // Starts the analytics helper with the dev key from the init data; the event names logged
        // in this class go through it.
        AppsFlyerHelper.init(activity,beeInitData.getAfDevKey());

    }

    /**
     * sdk login method.
     *
     * @param activity this parameter is required for login.
     * @param loginListener login listener.
     */
    public void login(Context activity, BeeLoginListener loginListener) {
        //没有初始化 ，提示未初始化
        if(!isInit) {
            // Only a toast is shown and the login listener is not stored when the SDK is not
            // initialised.
            BeeCommonUtils.showToast(activity, activity.getString(ResourceUtil.getStringId(activity, "tip_sdk_not_init")));
            return;
        }
        // Stored before branching, so it is in place whichever login path runs.
        BeeListenerManager.getInstance().setLoginListener(loginListener);

        /** 检查是否登录过  */
        if (BeeCommonUtils.getSharedBoolean(activity, BeeCommonUtils.loginStatusKey)){
            // A saved loginStatusKey means an earlier session logged in; quickLogin then tries
            // stored credentials and itself falls back to the login activity when they are not
            // usable.
            quickLogin(activity);
            return;
        }
        // 启动登录页面
        startLoginActivity(activity);
    }

    /**
     * sdk logout method.
     *
     * @param context context.
     */
    public void logout(Context context) {

        // Same init guard as the other entries: a tip_sdk_not_init toast and nothing sent.
        if(!isInit) {
            BeeCommonUtils.showToast(context, context.getString(ResourceUtil.getStringId(context, "tip_sdk_not_init")));
            return;
        }
        // Logout needs a saved session; without loginStatusKey a tip_mean_content_login toast is
        // shown and no request is made.
        if (!BeeCommonUtils.getSharedBoolean(context, BeeCommonUtils.loginStatusKey)){
            BeeCommonUtils.showToast(context, context.getString(ResourceUtil.getStringId(context, "tip_mean_content_login")));
            return;
        }

        //调用注销接口
        WebTask2 task = new WebTask2(context, this, Constants.codeLogout);
        Map<String,String> map = new HashMap<>();
        // The session id saved at login is the only request parameter, and it is put into the map
        // even when null or empty.
        String sid = BeeCommonUtils.getSharedString(context, BeeCommonUtils.sessionIdKey);
        // Logs only whether a session id exists, not its value.
        BeeSdkLog.d(TAG,"sid present == "+(sid != null && !sid.isEmpty()));
        //封装请求参数
        map.put("sid", sid);
        // On UnsupportedEncodingException the stack trace is printed and the task is still started
        // below.
        try {
            task.setParams(map);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //显示任务提示框
        final String accountName = BeeCommonUtils.getSharedString(context, BeeCommonUtils.accountKey);
        // The dialog shows the stored account name and is closed at the top of onWebTaskFinish
        // when the response arrives.
        BeeCommonUtils.showLoadingDialog(context, accountName, context.getString(ResourceUtil.getStringId(context, "tip_sdk_logout")));
        //开启任务
        task.start(BeeCommonUtils.getInstance().getLogoutUrl());
    }

    /**
     * Opens the user-center activity once initialised; no login check is made here.
     */
    public void bindings(Context context) {
        if(!isInit) {
            BeeCommonUtils.showToast(context, context.getString(ResourceUtil.getStringId(context, "tip_sdk_not_init")));
            return;
        }
        else{
            startSecurityActivity(context);
        }

    }

    /**
     * show float button method
     *
     * @param activity activity context.
     */
    public void showFloatBtn(Activity activity) {
        // The activity argument only supplies the toast context; the float bar itself is bound to
        // BeeCommonUtils.currentActivity.
        if(!isInit) {
            BeeCommonUtils.showToast(activity, activity.getString(ResourceUtil.getStringId(activity, "tip_sdk_not_init")));
            return;
        }
        // 启动悬浮窗
        BeeFloatBarWindowManager.getInstance(BeeCommonUtils.currentActivity).show();
    }

    /**
     * hide float button method
     *
     * @param activity activity context.
     */
    public void hideFloatBtn(Activity activity) {
        if (!isInit) {
            BeeCommonUtils.showToast(activity, activity.getString(ResourceUtil.getStringId(activity, "tip_sdk_not_init")));
            return;
        }
        // Hides through the same currentActivity-bound manager; onPause calls this, so calling
        // onPause before init shows the not-init toast.
        BeeFloatBarWindowManager.getInstance(BeeCommonUtils.currentActivity).hide();
    }

    /**
     * pay method
     *
     * @param context context
     * @param orderInfo order info
     */
    public void pay(Context context, BeeOrderInfo orderInfo) {
        // Holds which tip to show when no order can be requested; only the initialised and
        // logged-in path leaves early through getOrder.
        String msgKey;
        if (!isInit) {
            msgKey = "tip_sdk_not_init";
        }else{
            if (BeeCommonUtils.getSharedBoolean(context,BeeCommonUtils.loginStatusKey)){
                // getOrder does its own null check on orderInfo.
                getOrder(context, orderInfo);
                return;
            }else {
                msgKey = "tip_mean_content_login";
            }

        }
        // One toast for both refusals: tip_sdk_not_init before init, tip_mean_content_login when
        // no session is saved.
        BeeCommonUtils.showToast(context, context.getString(ResourceUtil.getStringId(context, msgKey)));
    }


    /**
     * Manual counterpart of onActivityPaused, which already hides the float bar for each paused
     * activity once init has registered the callbacks.
     */
    public void onPause(Activity activity) {
        getInstance().hideFloatBtn(activity);
    }

    /**
     * Shows the float bar only while isLoginKey is set; init clears that key, so nothing shows
     * until it is set true again.
     */
    public void onResume(Activity activity) {
        if(BeeCommonUtils.getSharedBoolean(activity, BeeCommonUtils.isLoginKey)) {
            getInstance().showFloatBtn(activity);
        }
    }

    /**
     * Asks for storage-write and phone-state permissions only when the device and the app's
     * targetSdkVersion are both at least API 23 (M) and the device is below API 29 (Q); for
     * example a device on API 28 with target 30 asks, while a device on API 29 skips the request.
     */
    public void checkPermission() {

        // 动态申请读写权限
        Activity activity = BeeCommonUtils.currentActivity;

        // If the package lookup fails, targetSdkVersion stays 0 and no request is made.
        PackageInfo info = null;
        int targetSdkVersion = 0;
        try {
            info = activity.getPackageManager().getPackageInfo(activity.getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info != null) {
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && targetSdkVersion >= android.os.Build.VERSION_CODES.M) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                // Uses currentActivity, which init sets just before calling this, so
                // checkPermission must not run before BeeCommonUtils.setActivity.
                PermissionUtils.with(BeeCommonUtils.currentActivity)
                        .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE")
                        .request(new PermissionCallback() {
                            // Both results are ignored; init carries on whether the permissions
                            // are granted or denied.
                            @Override
                            public void hasPermission(List<String> granted,
                                                      boolean isAll) {
                            }

                            @Override
                            public void noPermission(List<String> denied, boolean quick) {
                            }
                        });

            }

        }
    }

    /**
     * Single completion point for every WebTask2 started in this class; code is the Constants
     * request code given when the task was built, and the branches below choose the handler by it.
     */
    @Override
    public void onWebTaskFinish(int code, String result, int errorCode) {
        BeeSdkLog.d(TAG,"onWebTaskFinish"+code + ":" + result);
        // Dismissed first so the dialog closes on every path, including the early returns.
        BeeCommonUtils.dismissLoadingDialog();//关闭提示框
        // 网络超时
        if (errorCode == -3322) {
            BeeCommonUtils.showToast(BeeCommonUtils.currentActivity, BeeCommonUtils.currentActivity.getString(ResourceUtil.getStringId(BeeCommonUtils.currentActivity, "tip_network_timeout")));
            return;
        }
        // 由于网络或其他原因请求失败
        if (result == null || "".equals(result)) {
            // A null or empty body only logs an order-failure event for pay-order requests; login
            // and logout listeners get no callback.
            if (code == Constants.codePayOrder) {
                AppsFlyerHelper.logEvent(BeeCommonUtils.currentActivity, "pay_err_bee_order_fail", null);
            }
            return;
        }
        // ret is the server's status field; the branches below treat 0 as success and any positive
        // value as failure.
        int ret = 0;
        JSONObject object = null;
        try {
            object = new JSONObject(result);
            ret = object.getInt("ret");
        } catch (JSONException e) {
            e.printStackTrace();
            // Unparsable JSON or a missing ret counts as ret 1, so logout and pay order report
            // failure; object is read only when ret is 0.
            ret = 1;
        }

        // Every ret goes through showErrorTip first; when it returns false and ret is 4, 5 or 6,
        // any request other than logout is retried through quickLogin and handled no further, so
        // ret 5 on a pay order gives no pay callback.
        if (!BeeCommonUtils.showErrorTip(BeeCommonUtils.currentActivity, ret)
                && (ret == 4 || ret == 5 || ret == 6)) {
            if(code != Constants.codeLogout) {
                quickLogin(BeeCommonUtils.currentActivity);
                return;
            }
        }
        // codeLogout 是注销回调
        if(code == Constants.codeLogout) {
            BeeSdkLog.d(TAG,"logout result == "+result);
            // A failed logout passes the raw response to the logout listener with code 1 and
            // leaves local login state as it was.
            if (ret > 0) {
                BeeListenerManager.getInstance().callLogoutCallback(1, result);
            } else if (ret == 0) {

                //保存登录状态
                BeeCommonUtils.saveBoolean(null, BeeCommonUtils.loginStatusKey, false);
                //重置平台币提示标志
                BeeCommonUtils.saveBoolean(null, BeeCommonUtils.isLoginKey, false);
                // Both login flags are cleared before the listener runs, so a listener that calls
                // login again reaches the login activity rather than quickLogin.
                BeeListenerManager.getInstance().callLogoutCallback(0, result);
                //隐藏悬浮Bar
                hideFloatBtn(BeeCommonUtils.currentActivity);

                // Also signs out of the social login manager when init has created it.
                if (null!=mBeeThirdLoginManager){
                    mBeeThirdLoginManager.logout(BeeCommonUtils.currentActivity);
                }
            }
        } else if (code == Constants.codeLogin || code == Constants.codeGuestLogin) { // 账号登录与游客登录
            // Account and guest login both hand the raw body on to BeeAccountInfoUtils; this
            // method calls no login listener itself.
            BeeAccountInfoUtils.handleLoginResponse(BeeCommonUtils.currentActivity,result,false);
        } else if(code == Constants.codePayOrder) { // 获取订单信息
            BeeSdkLog.d(TAG,"result == "+result);
            // A refused order reaches the pay listener with the server's ret as the code and an
            // empty message.
            if (ret > 0) {
                BeeListenerManager.getInstance().callPayCallback(ret, "");
                AppsFlyerHelper.logEvent(BeeCommonUtils.currentActivity, "pay_err_bee_order_fail", null);
            } else if (ret == 0) { // ret == 0
                // 获取后台返回数据。
                JSONObject data ;
                //订单返回数据
                Map<String,String> orderRetMap = new HashMap<String,String>();
                // Fields are copied in order; a missing key throws and stops the copying, so
                // earlier fields stay in orderRetMap, later ones are absent, and the callbacks
                // below still run.
                try {
                    data = object.getJSONObject("data");
                    BeeSdkLog.d(TAG,data.toString());

                    orderRetMap.put("order_id", data.getString("order_id"));
                    // Overwrites the order id in the shared order info with the one assigned by
                    // the server.
                    BeeCommonUtils.getInstance().getOrderInfo().setOrderId(data.getString("order_id"));
                    orderRetMap.put("game_id", data.getString("game_id"));
                    orderRetMap.put("game_role_id", data.getString("game_role_id"));
                    orderRetMap.put("server_id", data.getString("server_id"));
                    orderRetMap.put("amount", data.getString("amount"));
                    orderRetMap.put("product_id", data.getString("product_id"));
                    orderRetMap.put("product_name", data.getString("product_name"));
                    orderRetMap.put("pay_status", data.getString("pay_status"));
                    orderRetMap.put("currency_code", data.getString("currency_code"));  //增加货币类型
                    BeeSdkLog.d(TAG,"orderRetMap size = "+orderRetMap.size());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //获取订单回调
                BeeListenerManager.getInstance().callGetOrderCallback(0,
                        BeeCommonUtils.getInstance().buildCallbackJson("", orderRetMap), orderRetMap.get("order_id"));

                // 2: 网页支付
                if (BeeCommonUtils.getInstance().getOrderInfo().getPayType() == 2) {
                    // Pay type 2 opens a web page: with flyPay set, a web view loads the order URL
                    // built from the server order id; otherwise a selection activity receives the
                    // order id.
                    if (getBeeInitData().isFlyPay()) {
                        Intent intent = new Intent();
                        intent.setClass(BeeCommonUtils.currentActivity, BeeRazerPayWebView.class);
                        intent.putExtra("url", BeeCommonUtils.getInstance().getOrderUrl(orderRetMap.get("order_id")));
                        BeeCommonUtils.currentActivity.startActivity(intent);
                    }else{
                        Intent intent = new Intent();
                        intent.setClass(BeeCommonUtils.currentActivity, BeeH5PaySelectActivity.class);
                        intent.putExtra("orderId", orderRetMap.get("order_id"));
                        BeeCommonUtils.currentActivity.startActivity(intent);
                    }
                } else {
                    // Any other pay type starts Google Play billing with the product id echoed by
                    // the server, not the one the game passed; it is null when copying stopped
                    // before that field.
                    AppsFlyerHelper.logEvent(BeeCommonUtils.currentActivity,"af_purchase",null);
                    mBeeGooglePayBillingManager.startPurchase(orderRetMap.get("product_id"));
                }
            }
        }

    }

    /**
     * After init, asks the float bar manager to swap its screen dimensions; the width and height
     * saved in init are not updated here.
     */
    public void onConfigurationChanged(Configuration configuration) {
        if(!isInit) return;
        BeeFloatBarWindowManager.getInstance(BeeCommonUtils.currentActivity).swapScreenDimensions();
    }

    /**
     * Registered once by init on the Application, so it sees every activity of the app; it keeps
     * BeeCommonUtils.currentActivity on the latest instance of the game's activity class and
     * toggles the float bar.
     */
    private Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            BeeSdkLog.d(TAG,"onActivityResumed"+activity);
            // The float bar manager is told about every resumed activity, before the class check
            // below.
            BeeFloatBarWindowManager.getInstance(BeeCommonUtils.currentActivity).updateActivity(activity);

            // Read before currentActivity can change, using the previous activity as the
            // preferences context.
            final boolean isLogin = BeeCommonUtils.getSharedBoolean(BeeCommonUtils.currentActivity,BeeCommonUtils.isLoginKey);
            // Only an activity of the same class as the stored one replaces it, so a recreated
            // game activity becomes current while activities of other classes do not.
            if(activity.getClass() == BeeCommonUtils.currentActivity.getClass()){
                BeeCommonUtils.currentActivity = activity;
                BeeSdk.activity = activity;
                // Purchases are queried again each time the game activity resumes while
                // initialised and logged in.
                if (null != BeeSdkBasePlatform.getInstance().getGooglePayManager() && isInit && isLogin) {
                    BeeSdkBasePlatform.getInstance().getGooglePayManager().queryPurchases();
                }
            }

            //登录状态
            if (isLogin) {
                //显示悬浮Bar
                BeeSdkBasePlatform.getInstance().showFloatBtn(activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            BeeSdkLog.d(TAG,"onActivityPaused"+activity);
            // Same class check as on resume; the float bar is then hidden for any paused activity,
            // and the next resume shows it again if logged in.
            if(activity.getClass() == BeeCommonUtils.currentActivity.getClass()){
                BeeCommonUtils.currentActivity = activity;
            }
            BeeSdkBasePlatform.getInstance().hideFloatBtn(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };



    /**
     * 设置账号当前登录游戏区服Id
     *
     * @param serverId
     */
    public void setServerId(String serverId) {
        // Purchases are refreshed only when billing exists and the stored server id is still
        // empty, and before the new id is stored; for example "" then "s1" refreshes, while a
        // later "s2" does not.
        if (getInstance().getGooglePayManager()!=null){
            if ("".equals(beeInitData.getServerId())){
                getInstance().getGooglePayManager().refreshPurchases();
            }
        }
        beeInitData.setServerId(serverId);

    }

    /**
     * 重置平台币可拖动框的高度范围，按可拖动区域高度的比例表示。
     *
     * @param rate
     */
    public void setHeightRate(double rate) {
        // The rate goes straight to the float bar manager bound to currentActivity; no range check
        // is made here.
        BeeFloatBarWindowManager.getInstance(BeeCommonUtils.currentActivity).setHeightRate(rate);
    }

    public void setMeanList(List<Integer> list) {
        // Hands the list of menu types to the float bar manager as given.
        BeeFloatBarWindowManager.getInstance(BeeCommonUtils.currentActivity).setMeanTypes(list);
    }

    /**
     * 注册支付数据返回Listener
     *
     * @param context
     * @param payListener
     */
    public void setPayListener(Context context, BeePayListener payListener) {
        // Same init guard as the other entries; before init the listener is not stored.
        if(!isInit) {
            BeeCommonUtils.showToast(context, context.getString(ResourceUtil.getStringId(context, "tip_sdk_not_init")));
            return;
        }
        BeeListenerManager.getInstance().setPayListener(payListener);
    }

    private void startLoginActivity(Context context) {
        Intent intent = new Intent(context,BeeChooseLoginActivity.class);
        context.startActivity(intent);
    }

    private void startSecurityActivity(Context context) {
        Intent intent = new Intent(context, BeeUserCenterActivity.class);
        context.startActivity(intent);
    }

    public  int getLoginTag(){
        return loginTag;
    }

    public  String getGameId(){
        return gameId;
    }

    /**
     * Chooses a login path from stored credentials: guest names log in as guest unless blocked,
     * other non-social accounts with a saved password log in directly, and every other case opens
     * the login activity. For example "guest123" takes the guest path, "facebook_x" or any name
     * while threeLoginStatusKey is set opens the activity, and "alice" with an empty password
     * opens it too.
     */
    public void quickLogin(Context context){
        String accountName = BeeCommonUtils.getSharedString(context, BeeCommonUtils.accountKey);
        String password = BeeCommonUtils.getSharedString(context, BeeCommonUtils.passwordKey);

        /** 快速登录条件. 本地曾经正常登录过，有平台账号信息 && 非三方登录 */
        if (accountName!=null&&!accountName.equals("")&&
                !BeeCommonUtils.getSharedBoolean(context,BeeCommonUtils.threeLoginStatusKey)
                &&!accountName.startsWith("facebook")&&!accountName.startsWith("google")){
            /** 游客快速点击登录. */
            if ("guest".equals(accountName) || accountName.startsWith("guest")){
                /** 检查直接游客快速登录. */
                if(BeeAccountInfoUtils.isGuestLoginBlocked(context)){
                    startLoginActivity(context);
                }else {
                    //快速登录
                    BeeSdkLog.d(TAG,"quick login == guest");
                    // The stored guest name itself is sent as the guest parameter.
                    doGuestLogin(context,accountName);
                }
                /** 直接登录, 快速点击. */
            }else if (password!=null&&!password.equals("")){
                /** 1.加载已登录数据 */
                BeeCommonUtils.getInstance().loadLoginInfo();
                // Saved login info is loaded before the direct login request is sent.
                BeeSdkLog.d(TAG,"quick login == account");
                doLogin(context,accountName,password);
            }else
                startLoginActivity(context);
        }else
            startLoginActivity(context);

    }

    /**
     * Sends the guest name with a device id and os=android; the response returns to
     * onWebTaskFinish tagged codeGuestLogin.
     */
    public void doGuestLogin(Context context, String username) {
        WebTask2 task = new WebTask2(context, BeeSdkBasePlatform.this, Constants.codeGuestLogin);

        Map<String,String> map = new HashMap<>();
        map.put("guest", username);
        map.put("device", BeeCommonUtils.getUniqueId(context));
        map.put("os", "android");

        try {
            task.setParams(map);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //显示等待框
        BeeCommonUtils.showLoadingDialog(context, username, context.getString(ResourceUtil.getStringId(context, "tip_login")));
        //开启任务
        task.start(BeeCommonUtils.getInstance().getGuestUrl());
    }

    /**
     * Sends account, password, device id, os and an account type code derived from the name; the
     * response returns to onWebTaskFinish tagged codeLogin.
     */
    public void doLogin( Context context, String username, String password) {

        WebTask2 task = new WebTask2(context, BeeSdkBasePlatform.this, Constants.codeLogin);

        Map<String,String> map = new HashMap<>();
        map.put("account", username);
        map.put("pass", password);
        map.put("device", BeeCommonUtils.getUniqueId(context));
        map.put("os", "android");
        map.put("account_type", BeeAccountInfoUtils.getAccountTypeCode(username));//account type
        try {
            task.setParams(map);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //显示等待框
        BeeCommonUtils.showLoadingDialog(context, username, context.getString(ResourceUtil.getStringId(context, "tip_login")));
        //开启任务
        task.start(BeeCommonUtils.getInstance().getLoginUrl());
    }

    /**
     *
     * @param activity activity context.
     * @param orderInfo goods order info
     */
    public void getOrder(Context activity, BeeOrderInfo orderInfo) {
        // 无效订单
        if (orderInfo == null) {
            // A null order only shows tip_sdk_order_empty; no pay callback is made.
            BeeCommonUtils.showToast(activity, activity.getString(ResourceUtil.getStringId(activity, "tip_sdk_order_empty")));
            return;
        }

        // Stored before the request so onWebTaskFinish can write the server order id into it and
        // read its pay type.
        BeeCommonUtils.getInstance().setOrderInfo(orderInfo);
        /** 向服务器请求订单信息 Code.1008 */
        WebTask2 task = new WebTask2(activity, this, Constants.codePayOrder);
        Map<String, String> map = new HashMap<>();
        // 封装请求参数
        map.put("sid", BeeCommonUtils.getSharedString(null, BeeCommonUtils.sessionIdKey));
        map.put("game_id", orderInfo.getGameId());
        map.put("game_role_id", orderInfo.getGameRoleId());
        map.put("server_id", orderInfo.getServerId());
        // Converted by string concatenation, so the amount is sent in Java's default text form of
        // whatever getAmount returns.
        String amount = orderInfo.getAmount()+"";
        BeeSdkLog.d(TAG,"amount = "+amount);
        map.put("amount",amount);
        map.put("product_id", orderInfo.getProductId());
        map.put("product_name", orderInfo.getProductName());
        // The game's own order id goes out as cp_order_id; the server's own order id comes back in
        // the response.
        map.put("cp_order_id", orderInfo.getOrderId());
        map.put("currency_code", orderInfo.getCurrencyCode());  //增加货币类型

        try {
            task.setParams(map);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //显示等待框
        BeeCommonUtils.showLoadingDialog(activity,
                BeeCommonUtils.getSharedString(null, BeeCommonUtils.accountKey),
                activity.getString(ResourceUtil.getStringId(activity, "tip_sdk_pay")));
        task.start(BeeCommonUtils.getInstance().getPayOrderUrl());
    }

    /**
     * Nothing is done when the billing client finishes setting up.
     */
    @Override
    public void onBillingClientSetupFinished() {

    }

    /**
     * product must be JSON with a product_id for the revenue event; the pay listener is called
     * after querySkuDetails returns, whether or not its callback has run yet.
     */
    @Override
    public void onPaySuccess(String product) {
        try {
            final String proId = new JSONObject(product).getString("product_id");
            // 上报业务 内购价格
            getGooglePayManager().querySkuDetails(proId, new GooglePayManager.SkuQueryCallback() {
                @Override
                public void onSkuDetails(SkuDetails skuDetails) {
                    BeeSdkLog.i("onPaySuccess", skuDetails.getOriginalJson());
                // 上报业务
                    BeeSdkLog.i(TAG,"onPaySuccess:"+skuDetails.getOriginalPriceAmountMicros() + ","
                        +skuDetails.getPriceAmountMicros() /1000000.0 + ","
                        +skuDetails.getPriceCurrencyCode());
                    Map<String, Object> eventValue = new HashMap<>();
                    // Revenue is converted from micros, so 4990000 micros becomes 4.99.
                    eventValue.put("af_revenue", skuDetails.getPriceAmountMicros() /1000000.0);
                    eventValue.put("af_content_type", "productId");//设置为商品id
                    eventValue.put("af_content_id", proId);//商品id
                    eventValue.put("af_currency", skuDetails.getPriceCurrencyCode());//货币类型

                        // 上报 AppsFlyer
                        AppsFlyerHelper.logEvent(BeeCommonUtils.currentActivity, "af_purchase_succeed", eventValue);
                }

                @Override
                public void queryFail() {
                    // 上报 AppsFlyer
                    AppsFlyerHelper.logEvent(BeeCommonUtils.currentActivity, "af_purchase_succeed", null);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // When product is not valid JSON, the success event is logged without values and the
            // pay listener is still notified below.
            AppsFlyerHelper.logEvent(BeeCommonUtils.currentActivity, "af_purchase_succeed", null);
        }

        if (BeeListenerManager.getInstance().getPayListener() != null) {
            BeeListenerManager.getInstance().getPayListener().onPaySuccess(product);
        }
    }

    @Override
    public void onConsumeFail() {
        // A failed consume logs two analytics events and reports a failure to the pay listener,
        // with no toast.
        UniSdkLog.e(TAG, "onConsumeFail");
        AppsFlyerHelper.logEvent(BeeCommonUtils.currentActivity, "pay_err_consume_fail", null);
        AppsFlyerHelper.logEvent(BeeCommonUtils.currentActivity, "af_purchase_failure", null);
        if (BeeListenerManager.getInstance().getPayListener() != null) {
            BeeListenerManager.getInstance().getPayListener().onPayFail();
        }
    }

    @Override
    public void onGooglePayFail(GooglePayManager.PayFailure payFailure) {
        UniSdkLog.e(TAG, "onGooglePayFail");
        // The pay listener is told of the failure before the category is checked, so every
        // category reaches it.
        AppsFlyerHelper.logEvent(BeeCommonUtils.currentActivity, "af_purchase_failure", null);
        if (BeeListenerManager.getInstance().getPayListener() != null) {
            BeeListenerManager.getInstance().getPayListener().onPayFail();
        }
        // Category picks the message: 1 shows tip_product_query_fail, 2 tip_order_cancel, 3
        // tip_pay_fail followed by the error code, and any other category shows no toast; event
        // names carry the code, so category 1 with errorCode 4 logs pay_err_query_fail_4.
        if (payFailure.category == 1) {
            BeeCommonUtils.showToast(BeeCommonUtils.currentActivity, BeeCommonUtils.currentActivity.getString(ResourceUtil.getStringId(BeeCommonUtils.currentActivity, "tip_product_query_fail")));
            BeeSdkLog.e(TAG, "onGooglePayFail query :" + payFailure.errorCode);
            AppsFlyerHelper.logEvent(BeeCommonUtils.currentActivity, "pay_err_query_fail_" + payFailure.errorCode, null);
        } else if (payFailure.category == 2) {
            BeeCommonUtils.showToast(BeeCommonUtils.currentActivity, BeeCommonUtils.currentActivity.getString(ResourceUtil.getStringId(BeeCommonUtils.currentActivity, "tip_order_cancel")));
            AppsFlyerHelper.logEvent(BeeCommonUtils.currentActivity, "pay_err_user_cancel", null);
        } else if (payFailure.category == 3) {
            AppsFlyerHelper.logEvent(BeeCommonUtils.currentActivity, "pay_err_pay_fail_" + payFailure.errorCode, null);
            String ret = BeeCommonUtils.currentActivity.getString(ResourceUtil.getStringId(BeeCommonUtils.currentActivity, "tip_pay_fail")) + ":" + payFailure.errorCode;
            BeeCommonUtils.showToast(BeeCommonUtils.currentActivity, ret);
        }

    }

    /**
     * Purchase updates are ignored here.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
    }

    @Override
    public void onBeeServerVerifyFail() {
        // A failed server verification logs two analytics events and reports a failure to the pay
        // listener, with no toast.
        UniSdkLog.e(TAG, "onBeeServerVerifyFail");
        AppsFlyerHelper.logEvent(BeeCommonUtils.currentActivity, "pay_err_server_verify_fail", null);
        AppsFlyerHelper.logEvent(BeeCommonUtils.currentActivity, "af_purchase_failure", null);
        if (BeeListenerManager.getInstance().getPayListener() != null) {
            BeeListenerManager.getInstance().getPayListener().onPayFail();
        }
    }

}
