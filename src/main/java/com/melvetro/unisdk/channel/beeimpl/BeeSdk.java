/*
 * Adapts a channel SDK's login and payment flow to the unified result callbacks in
 * UniListenerManager. init builds the channel's init data from named config values, then registers
 * an init listener, a logout listener, and this object as the pay listener. doLogin runs the
 * channel login on the UI thread. When the channel succeeds, the uid and sid it returns are posted
 * to the login endpoint by verifyLogin. doPay builds orderInfo and posts an order request. Both
 * server replies come back through onWebTaskFinish, which reports the login result or, for orders,
 * sets the pay type and starts channel payment through requestPay. The shared static activity and
 * the fields beeUid, beeSid, uni_user_id and orderInfo tie these steps together, so init must run
 * first and login verification should finish before doPay.
 */
package com.melvetro.unisdk.channel.beeimpl;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.melvetro.unisdk.base.UniSdkOpenApi;
import com.melvetro.unisdk.data.LoginSdkConfig;
import com.melvetro.unisdk.data.PlatformConfig;
import com.melvetro.unisdk.data.UniGameData;
import com.melvetro.unisdk.platform.UniListenerManager;
import com.melvetro.unisdk.platform.UniSdkManager;
import com.melvetro.unisdk.utils.CommonDialog;
import com.melvetro.unisdk.utils.CommonLoadingDialog;
import com.melvetro.unisdk.utils.UniErrCode;
import com.melvetro.unisdk.utils.UniSdkLog;
import com.melvetro.unisdk.utils.UniSdkStaticContent;
import com.fengguo.device.DeviceIdManager;
import com.zalnorex.beesdk.network.WebTask2;
import com.zalnorex.beesdk.network.WebTaskListener2;
import com.zalnorex.beesdk.listeners.BeeInitListener;
import com.zalnorex.beesdk.listeners.BeeLoginListener;
import com.zalnorex.beesdk.listeners.BeeLogoutListener;
import com.zalnorex.beesdk.listeners.BeePayListener;
import com.zalnorex.beesdk.platform.BeeInitData;
import com.zalnorex.beesdk.platform.BeeOrderInfo;
import com.zalnorex.beesdk.platform.BeeSdkBasePlatform;
import com.zalnorex.beesdk.platform.BeeSdkBaseTransit;
import com.zalnorex.beesdk.utils.BeeSdkLog;
import com.zalnorex.beesdk.utils.BeeCommonUtils;
import com.zalnorex.beesdk.utils.ResourceUtil;
import com.zalnorex.beesdk.widgets.CommonDialog2;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives HTTP replies as a WebTaskListener2 and channel payment outcomes as a BeePayListener.
 */
public class BeeSdk implements WebTaskListener2, BeePayListener {

    private String TAG = "BeeSdk switch";
    private static BeeSdk instance;
    /**
     * Set by init and used by every other method, so the rest of the class assumes init has
     * already run.
     */
    public static Activity activity;
    /**
     * isLogin becomes true after a successful channel login and false after a successful logout.
     * isShow follows the latest float button call.
     */
    public static boolean isLogin, isShow;
    /**
     * Becomes true only when the init callback reports result 0. doLogin refuses to start until
     * then.
     */
    boolean isInit = false;

    /**
     * endTime and startTime bracket one login verification request so its duration can be logged.
     */
    long endTime = 0;
    //token
    String beeUid = "";
    /**
     * beeSid and beeUid are filled from the channel login reply and sent as "token" and "uid" to
     * the verification endpoint.
     */
    String beeSid = "";
    //开始时间
    long startTime = 0;


    /**
     * uni的uid
     */
    private String uni_user_id = "";

    /**
     * Holds the game data of the latest doPay call.
     */
    private UniGameData gameData = null;
    /**
     * loginVerifyFlag
     */
    public boolean loginVerifyFlag = false;

    /**
     * Created in doPay, then given its pay type and order id when the order reply arrives.
     * requestPay dereferences it, so doPay must have run first.
     */
    private BeeOrderInfo orderInfo = null;

    /**
     * Event name tracked when the order request returns an empty reply.
     */
    public static final String purchaseUniOrderFail = "pay_err_uni_order_fail";

    private BeeSdk() {
    }

    /**
     * 获取单例对象
     *
     * @return
     */
    public static BeeSdk getInstance() {
        if (instance == null) {
            instance = new BeeSdk();
        }
        return instance;
    }

    /**
     * 初始化接口
     *
     * @param activity
     */
    public void init(Activity activity) {
        // Although written through this, the assignment updates the static field shared by all
        // code in the class.
        this.activity = activity;
        BeeInitData initData = new BeeInitData();
        initData.setServerClientId(UniSdkOpenApi.GetInstance().getUniConfig(activity,"googleServerClientId"));
        initData.setFacebookAppid(UniSdkOpenApi.GetInstance().getUniConfig(activity,"facebookAppid"));
        initData.setAfDevKey(UniSdkOpenApi.GetInstance().getUniConfig(activity,"afDevKey"));
        initData.setGameId(UniSdkOpenApi.GetInstance().getUniConfig(activity,"appid"));
        // The three pay flags are set only when the "coda" value is not the empty string, and a
        // null value also passes this check. Each flag is then true only for exactly "1"; for
        // example, a null "razer" value gives false.
        if (!"".equals(UniSdkOpenApi.GetInstance().getUniConfig(activity,"coda"))) {
            initData.setCodaPay("1".equals(UniSdkOpenApi.GetInstance().getUniConfig(activity,"coda")));
            initData.setRazePay("1".equals(UniSdkOpenApi.GetInstance().getUniConfig(activity,"razer")));
            initData.setFlyPay("1".equals(UniSdkOpenApi.GetInstance().getUniConfig(activity,"flyPay")));
        }
        // Login tag: "0" gives 1; "1", or a channel_id of "3001", gives 0; anything else gives 1.
        // For example, an unset googleLogin with channel_id "3001" gives 0.
        if ("0".equals(UniSdkOpenApi.GetInstance().getUniConfig(activity,"googleLogin"))) {
            initData.setLoginTag(1);
        } else if ("1".equals(UniSdkOpenApi.GetInstance().getUniConfig(activity,"googleLogin"))
                || UniSdkOpenApi.GetInstance().getUniConfig(activity,"channel_id").equals("3001")) {
            initData.setLoginTag(0);
        } else {
            initData.setLoginTag(1);
        }
        // Both listeners are called back later by the channel SDK, so isInit is still false when
        // init returns.
        BeeSdkBaseTransit.getInstance().init(activity, initData, new BeeInitListener() {

            /**
             * 初始化结果回调接口
             *
             * @param result
             * @param message
             */
            @Override
            public void onInitFinished(int result, String message) {
                UniSdkLog.i(TAG, "初始化结束: code = " + result + "  msg = " + message);
                // Result 0 means success. Any other code leaves isInit false and reports
                // PLATFORM_INIT_ERR.
                if (result == 0) {
                    isInit = true;
                    UniListenerManager.getInstance().CallInitResult("Bee Init Success", UniErrCode.COMMON_SUCCESS);
                } else {
                    UniListenerManager.getInstance().CallInitResult("Bee Init Failed", UniErrCode.PLATFORM_INIT_ERR);
                }
            }
        }, new BeeLogoutListener() {
            /** 注销回调接口
             *
             * @param result
             * @param message
             */
            @Override
            public void onLogoutFinished(int result, String message) {
                UniSdkLog.i(TAG, "注销结束: code = " + result + "  msg = " + message);
                // Only a successful logout clears isLogin. A failure reports LOGOUT_FAILED and
                // leaves it unchanged.
                if (result == 0) {
                    isLogin = false;
                    UniListenerManager.getInstance().CallLogoutResult("logout Success", UniErrCode.COMMON_SUCCESS);
                } else {
                    UniListenerManager.getInstance().CallLogoutResult("logout Failed", UniErrCode.LOGOUT_FAILED);
                }
            }
        });
        // Registers this object so that onGetOrderSuccess, onPayFail and onPaySuccess receive the
        // channel's payment outcomes.
        BeeSdkBaseTransit.getInstance().setPayListener(activity, this);
    }

    /**
     * sdk登陆接口
     */
    public void doLogin() {
        // Runs on the UI thread because this path shows Toasts and dialogs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When init has not succeeded, only a Toast is shown; no login result is sent to
                // UniListenerManager from here.
                if (isInit) {
                    BeeSdkLog.d(TAG, activity + "");
                    BeeSdkBaseTransit.getInstance().login(activity, new BeeLoginListener() {
                        /**
                         * 登陆结果回调
                         *
                         * @param result
                         * @param message
                         */
                        @Override
                        public void onLoginFinished(int result, String message) {
                            try {
                                UniSdkLog.i(TAG, "登录结束: code = " + result + "  msg = " + message);
                                if (result == 0) {
                                        /**
                                         * 用户登录成功，开始与服务器做交互进行验证
                                         */
                                    JSONObject jsonObject = new JSONObject(message);
                                    beeSid = jsonObject.getString("sid");
                                    beeUid = jsonObject.getString("uid");
                                    isLogin = true;
                                    // The loading dialog stays up until onWebTaskFinish dismisses
                                    // it when the reply arrives.
                                    CommonLoadingDialog.getInstance(activity).show();
                                    verifyLogin();
                                } else {
                                    // A channel login failure only shows its message; the game
                                    // receives no login result here.
                                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else {
                    Toast.makeText(activity, "SDK not init！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * sdk登陆验证接口
     */
    private void verifyLogin() {
        // Marks the start of the request; the login branch of onWebTaskFinish subtracts this from
        // endTime.
        startTime = new Date().getTime();
        UniSdkLog.i(TAG, "verifyLogin startTime: " + startTime);
        // TASK_ID_LOGIN tags the request so onWebTaskFinish can route its reply to the login
        // branch.
        WebTask2 login = new WebTask2(activity, this, BeeSdkCodeContent.TASK_ID_LOGIN);
        Map<String, String> map = new HashMap<String, String>();
        // Missing config values are sent as "0".
        map.put("game_id", PlatformConfig.getInstance().getData(UniSdkStaticContent.GAME_ID_KEY, "0"));
        Log.i("UniSdk", "game_id == " + PlatformConfig.getInstance().getData(UniSdkStaticContent.GAME_ID_KEY, "0"));
        map.put("channel_id", PlatformConfig.getInstance().getData(UniSdkStaticContent.CHANNEL_ID_KEY, "0"));
        Log.i("UniSdk", "channel_id == " + PlatformConfig.getInstance().getData(UniSdkStaticContent.CHANNEL_ID_KEY, "0"));
        map.put("uid", beeUid);
        map.put("token", beeSid);
        try {
            // A setParams failure is only printed; the request below is still sent.
            login.setParams(map);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        login.cancel();
        login.start(BeeSdkCodeContent.LOGIN_URL);
    }

    /**
     * sdk注销方法接口
     */
    public void doLogout() {
        // The outcome arrives through the logout listener registered in init, which updates
        // isLogin.
        BeeSdkBaseTransit.getInstance().logout(activity);
    }

    /**
     * sdk支付方法接口
     */
    public void doPay(int amount, String productId, String productName, String productDesc,
                      String extra, String paymentId, String cpOrderId, String customData,
                      int role_level, UniGameData gameData) {
        // gameData must not be null, because its server and role ids are read right away.
        this.gameData = gameData;
        BeeSdkBaseTransit.getInstance().setServerId(gameData.getServerId());
        orderInfo = new BeeOrderInfo();
        orderInfo.setAmount(amount);
        orderInfo.setCustomData(customData);
        // The game id for the order comes from LoginSdkConfig's "appid" entry, while the request
        // map below uses PlatformConfig's game id.
        orderInfo.setGameId(LoginSdkConfig.getInstance().getMap().get("appid"));
        orderInfo.setGameRoleId(gameData.getRoleId());
        orderInfo.setProductId(productId);
        orderInfo.setProductName(productName);
        orderInfo.setProductDesc(productDesc);
        orderInfo.setServerId(gameData.getServerId());
        // The currency is fixed to "USD" both in orderInfo and in the request's currency_code.
        orderInfo.setCurrencyCode("USD");
        WebTask2 order = new WebTask2(activity, this, BeeSdkCodeContent.TASK_ID_ORDER);
        Map<String, String> map = new HashMap<String, String>();
        map.put("game_id", PlatformConfig.getInstance().getData(UniSdkStaticContent.GAME_ID_KEY, "0"));
        Log.i("UniSdk", "game_id == " + PlatformConfig.getInstance().getData(UniSdkStaticContent.GAME_ID_KEY, "0"));
        map.put("channel_id", PlatformConfig.getInstance().getData(UniSdkStaticContent.CHANNEL_ID_KEY, "0"));
        Log.i("UniSdk", "channel_id == " + PlatformConfig.getInstance().getData(UniSdkStaticContent.CHANNEL_ID_KEY, "0"));
        // Holds the id set by a successful login verification. Before that it is still "", and the
        // empty string is what gets sent.
        map.put("uni_user_id", uni_user_id);
        map.put("game_role_id", gameData.getRoleId());
        map.put("server_id", gameData.getServerId());
        // The amount is sent as its decimal string; for example, 499 becomes "499".
        map.put("amount", String.valueOf(amount));
        map.put("product_id", productId);
        map.put("product_name", productName);
        map.put("custom_data", customData);
        map.put("currency_code", "USD");
        map.put("device_id", DeviceIdManager.getInstance().getDeviceId());
        try {
            order.setParams(map);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        order.cancel();
        // The reply reaches onWebTaskFinish tagged TASK_ID_ORDER.
        order.start(BeeSdkCodeContent.ORDER_URL);
    }

    /**
     * 退出SDK接口
     */
    public void exit() {
        // Shows a confirm dialog. Confirm ends the process through System.exit(0); cancel only
        // closes the dialog.
        new CommonDialog2(activity, activity.getString(ResourceUtil.getStringId(activity, "tip_quit_game_title")), activity.getString(ResourceUtil.getStringId(activity, "tip_quit_game_content")), new CommonDialog2.DialogCallback() {
            @Override
            public void cancel() {
            }

            @Override
            public void confirm() {
                System.exit(0);
            }
        }).show();
    }

    /**
     * 隐藏常用设置
     */
    public void hideFloatBtn() {
        // Records the state first, then asks the platform to hide the button on the shared
        // activity.
        isShow = false;
        /**隐藏常用设置图标的接口**/
        BeeSdkBasePlatform.getInstance().hideFloatBtn(activity);
    }

    /**
     * 展示常用设置
     */
    public void showFloatBtn() {
        isShow = true;
        /**展示常用设置图标的接口**/
        BeeSdkBasePlatform.getInstance().showFloatBtn(activity);
    }

    /**
     * 事件追踪接口
     */
    public void trackInAppEvent(Activity activity, String eventName, Map<String, Object> eventProperties) {
        BeeSdkBaseTransit.getInstance().trackInAppEvent(activity, eventName, eventProperties);
    }

    public void onEnterGameEvent(UniGameData uniGameData) {
        // Pushes the server id to the channel transit when the game enters. doPay sets it again
        // for each order.
        BeeSdkBaseTransit.getInstance().setServerId(uniGameData.getServerId());
    }

    public void requestOrderId(UniGameData gameData) {
    }

    /**
     * Called only from the order branch of onWebTaskFinish, after orderInfo has its pay type. The
     * order id from the server completes orderInfo before channel payment starts.
     */
    public void requestPay(String orderId) {
        UniSdkLog.i(TAG, "invoke requestPay");
        orderInfo.setOrderId(orderId);
        BeeSdkBaseTransit.getInstance().pay(activity, orderInfo);
    }


    @Override
    public void onWebTaskFinish(int id, String result, int error) {
        UniSdkLog.i(TAG, "result = " + result + "   err == " + error);
        // Dismissed for every reply, order replies included, before the result is examined.
        CommonLoadingDialog.getInstance(activity).dismiss();

        // A null or empty reply is treated as a failed request. For login, a retry dialog offers
        // to rerun verifyLogin. For orders, only an event is tracked and no pay result is sent.
        if (result == null || "".equals(result)) {
            if (id == BeeSdkCodeContent.TASK_ID_LOGIN) {
                new CommonDialog.Builder(activity, activity.getString(ResourceUtil.getStringId(activity, "tip_confirm")), activity.getString(ResourceUtil.getStringId(activity, "tip_cancel"))).setTitle(activity.getString(ResourceUtil.getStringId(activity, "tip_verifi_timeout"))).setContent(activity.getString(ResourceUtil.getStringId(activity, "tip_verifi_again"))).setOnCommonDialogClick(new CommonDialog.OnCommonDialogClickListener() {
                    @Override
                    public void confirm() {
                        CommonLoadingDialog.getInstance(activity).show();
                        verifyLogin();
                    }

                    @Override
                    public void cancel() {

                    }
                }).create().show();
            } else if (id == BeeSdkCodeContent.TASK_ID_ORDER) {
                // Uses the channel's current activity rather than the stored one, and passes no
                // event properties.
                this.trackInAppEvent(BeeCommonUtils.currentActivity, purchaseUniOrderFail, null);
            }
            return;
        }

        if (id == BeeSdkCodeContent.TASK_ID_LOGIN) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // "ret" 0 marks a verified login. A missing "ret" or "data" key throws and ends in
                // the catch with LOGIN_RESULT_FAILED.
                if (jsonObject.getInt("ret") == 0) {
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    if (dataObj != null) {

                        uni_user_id = dataObj.getString("uni_user_id");

                        // The verified id is shared with UniSdkManager and kept in uni_user_id for
                        // later order requests.
                        UniSdkManager.getInstance().setUniUid(uni_user_id);
                        loginVerifyFlag = true;
                        UniSdkLog.i(TAG, "unisdk 登录成功");
                        //登录成功
                        endTime = new Date().getTime();
                        UniSdkLog.i(TAG, "verifyLogin endtime: " + endTime);
                        // Duration in seconds; for example, startTime 1000 and endTime 3500 give
                        // 2.5.
                        double time = (endTime - startTime) / 1000.0;
                        UniSdkLog.i(TAG, "verifyLogin : " + time + "s");
                        // The game receives the whole data object as a JSON string.
                        UniListenerManager.getInstance().CallLoginResult(dataObj.toString(), UniErrCode.COMMON_SUCCESS);
                    } else {
                        UniSdkLog.e(TAG, "login result data is null");
                        loginVerifyFlag = false;
                        UniListenerManager.getInstance().CallLoginResult("", UniErrCode.LOGIN_RESULT_NULL);
                    }
                } else {
                    UniSdkLog.e(TAG, "verifyLogin failed.");
                    loginVerifyFlag = false;
                    // On failure the raw server reply is passed to the game unchanged.
                    UniListenerManager.getInstance().CallLoginResult(result, UniErrCode.LOGIN_RESULT_FAILED);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                loginVerifyFlag = false;
                UniListenerManager.getInstance().CallLoginResult(result, UniErrCode.LOGIN_RESULT_FAILED);
            }
        } else if (id == BeeSdkCodeContent.TASK_ID_ORDER) {
            try {
                // The order reply must contain data.order_id. Otherwise the JSONException below is
                // logged and the game gets PAY_FAILED.
                JSONObject dataObj = new JSONObject(result).getJSONObject("data");
                String orderId = dataObj.getString("order_id");
                String amount = dataObj.getString("amount");
                int support = 0;
                // ext5 is optional. When it is absent or 0, pay type 1 is used; any other value,
                // such as 1, gives pay type 2.
                if (dataObj.has("ext5")) {
                    support = dataObj.getInt("ext5");
                }
                if (support == 0) {
                    orderInfo.setPayType(1);
                } else {
                    orderInfo.setPayType(2);
                }
                // Continues straight into channel payment. The outcome then comes back through
                // onPayFail or onPaySuccess.
                requestPay(orderId);
            } catch (JSONException e) {
                UniSdkLog.e(TAG, "TASK_ID_ORDER result cast to jsonObject error");
                e.printStackTrace();
                UniListenerManager.getInstance().CallPayResult("Pay Failed", UniErrCode.PAY_FAILED);
            }


        }
    }

    @Override
    public void onGetOrderSuccess(int result, String orderId, String customData) {
        UniSdkLog.d(TAG, " onGetOrderSuccess code = " + result + "msg = " + orderId);
        // Only result 0 is forwarded, together with the order id and custom data. Other codes are
        // logged and otherwise dropped.
        if (result == 0) {
            UniListenerManager.getInstance().CallPayGetOrderId(orderId, UniErrCode.COMMON_SUCCESS, customData);
        }
    }


    @Override
    public void onPayFail() {
        BeeSdkLog.d(TAG, "onPayFail:");
        // Reports a fixed message with PAY_FAILED, because the channel gives no failure detail.
        UniListenerManager.getInstance().CallPayResult("Pay Failed", UniErrCode.PAY_FAILED);
    }

    @Override
    public void onPaySuccess(String result) {
        BeeSdkLog.d(TAG, "onPaySuccess:" + result);
        // Passes the channel's result string to the game with COMMON_SUCCESS.
        UniListenerManager.getInstance().CallPayResult(result, UniErrCode.COMMON_SUCCESS);
    }

    /**
     * 设置悬浮窗高度比例
     */
    public void setHeightRate(double rate) {
        // Forwards the ratio unchanged to the channel transit.
        BeeSdkBaseTransit.getInstance().setHeightRate(rate);
    }

    /******************************************************************************************
     * 渠道SDK 开启/关闭 打印
     ******************************************************************************************/
    public void setLogStatus(boolean isLog) {
        // Switches only the channel SDK's log output.
        BeeSdkLog.setOpenLog(isLog);
    }

    public void setMeanList(List<Integer> list) {
        // Passes the list of menu item values (see UniSdkOpenApi) to the channel platform.
        BeeSdkBasePlatform.getInstance().setMeanList(list);
    }
}
