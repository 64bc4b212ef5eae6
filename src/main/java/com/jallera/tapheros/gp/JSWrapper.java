/*
 * Bridges a game page running in a WebView to a native SDK, and turns on Firebase Analytics
 * collection. The page calls the @JavascriptInterface methods, which store role, level and server
 * fields and pass them on to the SDK as reports and tracked events. Login needs two signals:
 * native code calls login() and the page calls doLogin(), and whichever comes second starts the
 * SDK login on the UI thread. The login callback stores the account id and returns the user id and
 * ticket to the page through window.g2b.onLoginSuccess. getData packs the stored fields into a
 * UniGameData snapshot for payments and reports, so the fields must be updated before each report.
 */
package com.jallera.tapheros.gp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.melvetro.unisdk.base.UniSdkOpenApi;
import com.melvetro.unisdk.data.UniGameData;
import com.melvetro.unisdk.listener.UniLoginCallback;
import com.melvetro.unisdk.utils.UniErrCode;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JSWrapper {
    private Activity mActivity;
    private WebView mWeb;
    /**
     * Default server id, replaced only when the page calls event_custome with key "severid";
     * getData sends it as both server id and server name.
     */
    private String mServerId = "349999";
    /**
     * Stays empty until a successful login callback sets it to the SDK user id, so reports sent
     * before that carry an empty account id.
     */
    private String mAccountId = "";
    private String mRoleName = "";
    private String mRoleId = "";
    /**
     * Kept as text because UniGameData takes the level as a string; int levels from the page are
     * turned into text with +"".
     */
    private String mRoleLevel = "1";
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * login() from native code sets sdkInit, and doLogin() from the page sets gameInit. The SDK
     * login runs only once both are true. After that, every further call to either method starts
     * another login.
     */
    private boolean sdkInit = false;
    private boolean gameInit = false;

    public JSWrapper(Activity activity, WebView webView) {
        this.mActivity = activity;
        this.mWeb = webView;
        // Enables Firebase Analytics collection as soon as the bridge is built.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }

    public void login(){
        sdkInit = true;
        if (gameInit) {
            Log.d("LOG_TAG", "login");
            // The SDK login is posted to the UI thread, and its result arrives in mLoginCb.
            mActivity.runOnUiThread(() -> UniSdkOpenApi.GetInstance().UniLogin(mLoginCb));
        }
    }

    /**
     * This is the page-side half of the handshake. JavaScript bridge calls run on a WebView
     * background thread, which is why the SDK call is posted to the UI thread.
     */
    @JavascriptInterface
    public void doLogin(){
        gameInit = true;
        if (sdkInit) {
            Log.d("LOG_TAG", "login");
            mActivity.runOnUiThread(() -> UniSdkOpenApi.GetInstance().UniLogin(mLoginCb));
        }
    }

    /**
     * roleId and roleLevel replace the stored role fields before the task is posted, so the
     * getData snapshot built inside that task carries them. orderId and extra are only logged.
     * price must be an integer string, because Integer.valueOf(price) inside the posted task
     * throws NumberFormatException otherwise.
     */
    @JavascriptInterface
    public void doPay(String price, String roleId, String orderId, String productId, int roleLevel, String extra) {
        Log.d("LOG_TAG", price+", "+roleId+", "+orderId+", "+productId+", "+roleLevel+", "+extra);
        mRoleId = roleId;
        mRoleLevel = roleLevel + "";
        // The store product id is built from the price. For example, price "30" gives
        // "com.tapheros.jallera.30.en".
        String storeProductId = "com.tapheros.jallera."+price+".en";
        mActivity.runOnUiThread(() -> UniSdkOpenApi.GetInstance().UniPay(
                        Integer.valueOf(price),storeProductId, "钻石", "钻石", "0",
                        "钻石", "钻石", productId, 1001, getData()));
    }

    /**
     * Only the types "enterGame", "create_role" and "level_up" are handled; any other type is
     * ignored, and a null type throws NullPointerException. Each handled type parses message as
     * JSON and updates only the role fields whose keys are present. Malformed JSON is only printed
     * as a stack trace.
     */
    @JavascriptInterface
    public void updateInfo(String type, String message){
        Log.d("LOG_TAG", "updateInfo: type: " + type + ",  value: " + message);
        if (type.equals("enterGame")) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                if (jsonObject.has("roleName")) {
                    mRoleName = jsonObject.getString("roleName");
                }
                if (jsonObject.has("roleId")) {
                    mRoleId = jsonObject.getString("roleId");
                }
                if (jsonObject.has("level")) {
                    mRoleLevel = jsonObject.getInt("level")+"";
                    // Entering the game at level 1 counts as a new role, so a create-role report
                    // and a create_role event go out before the enter-game report.
                    if (jsonObject.getInt("level") == 1) {
                        uploadCreateRole();
                        Map<String, Object> params = new HashMap<>();
                        params.put("roleid", mRoleId);
                        params.put("rolename", mRoleName);
                        UniSdkOpenApi.GetInstance().trackInAppEvent(mActivity, "create_role", params);
                    }
                }
                // Sent for every enterGame message, even one with none of the keys, in which case
                // the earlier stored fields are used.
                uploadEnterGame();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type.equals("create_role")) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                if (jsonObject.has("roleName")) {
                    mRoleName = jsonObject.getString("roleName");
                }
                if (jsonObject.has("roleId")) {
                    mRoleId = jsonObject.getString("roleId");
                }
                if (jsonObject.has("level")) {
                    mRoleLevel = jsonObject.getInt("level")+"";
                }
                // Keys missing from message keep their earlier values, so the report merges new
                // and old fields.
                uploadCreateRole();
                Map<String, Object> params = new HashMap<>();
                params.put("roleid", mRoleId);
                params.put("rolename", mRoleName);
                UniSdkOpenApi.GetInstance().trackInAppEvent(mActivity, "create_role", params);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (type.equals("level_up")) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                if (jsonObject.has("level")) {
                    mRoleLevel = jsonObject.getInt("level")+"";
                }
                // The SDK level-up report goes out on every call. af_level_achieved is sent only
                // once per level, tracked by a flag named "level" plus the level (e.g. "level5")
                // in the "level" preferences file.
                uploadLevelUp();
                SharedPreferences sp = mActivity.getSharedPreferences("level",Activity.MODE_PRIVATE);//获取对象
                if (!sp.getBoolean("level"+ mRoleLevel,false)) {
                    SharedPreferences.Editor edit = sp.edit();//获取编辑器
                    edit.putBoolean("level"+ mRoleLevel, true);
                    // commit() writes synchronously, so the flag is stored before the event is
                    // tracked.
                    edit.commit();//提交修改

                    Map<String, Object> params = new HashMap<>();
                    params.put("af_level", mRoleLevel);
                    params.put("af_score", "1");
                    UniSdkOpenApi.GetInstance().trackInAppEvent(mActivity, "af_level_achieved", params);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @JavascriptInterface
    public void openShare(String url) {
    }

    @JavascriptInterface
    public void event_custome(String key, String value) {

        // Only the "severid" key is handled. The new server id appears from the next getData
        // snapshot onward.
        if (key.equals("severid")) {
            mServerId = value;
        }

    }

    @JavascriptInterface
    public void event_login() {
    }

    @JavascriptInterface
    public void event_complete_registration() {

        // The registration method is always reported as "guest".
        Map<String, Object> params = new HashMap<>();
        params.put("af_registration_method", "guest");
        UniSdkOpenApi.GetInstance().trackInAppEvent(mActivity, "af_complete_registration", params);

    }

    @JavascriptInterface
    public void event_level_achieved(int level) {
        Log.e("LOG_TAG", "event_level_achieved: "+level );
    }

    @JavascriptInterface
    public void event_tutorial_completion() {

        Map<String, Object> params = new HashMap<>();
        params.put("af_success", true);
        UniSdkOpenApi.GetInstance().trackInAppEvent(mActivity, "af_tutorial_completion", params);
    }

    @JavascriptInterface
    public void event_start_trial(String first, String second) {
    }

    @JavascriptInterface
    public void event_add_to_cart(String first, String second, String third, String fourth) {
    }

    @JavascriptInterface
    public void event_add_to_wishlist(String first, String second, String third, String fourth) {
    }

    @JavascriptInterface
    public void event_achievement_unlocked() {
    }

    @JavascriptInterface
    public void event_add_payment_info() {

    }

    @JavascriptInterface
    public void event_purchase(String value1, String value2, String value3, String value4) {
        Log.e("LOG_TAG", "event_purchase: "+value1+", "+value2+", "+value3+", "+value4);
    }

    /**
     * On COMMON_SUCCESS, data is JSON holding "user_id" and "ticket". Any other code is only
     * logged.
     */
    private UniLoginCallback mLoginCb = new UniLoginCallback() {
        @Override
        public void OnLoginCallback(String data, int code) {
            Log.i("main", " UniLogin callback");
            Log.i("main", "msg = "+data+", resultCode = "+code);
            if (code == UniErrCode.COMMON_SUCCESS) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String userId = jsonObject.getString("user_id");
                    String token = jsonObject.getString("ticket");
                    mAccountId = userId;
                    // The ids are placed inside single quotes. For example, user "42" with ticket
                    // "t1" gives onLoginSuccess('42', 0, 't1').
                    String javascript = "javascript:window.g2b.onLoginSuccess('" + userId + "', 0, '" + token + "')";
                    // evaluateJavascript has to run on the UI thread, so the call is posted there.
                    // The result callback only logs the value.
                    mActivity.runOnUiThread(() -> mWeb.evaluateJavascript(javascript, value -> {
                        Log.d("Unicorn", value);
                    }));


                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The floating button is shown after any success code, even when the JSON could
                // not be parsed.
                UniSdkOpenApi.GetInstance().ShowFloatBtn();
            }
        }
    };
    private void uploadEnterGame() {
        UniSdkOpenApi.GetInstance().onEnterGame(getData());
    }

    private void uploadCreateRole() {
        UniSdkOpenApi.GetInstance().onCreatRole(getData());
    }

    private void uploadLevelUp() {
        UniSdkOpenApi.GetInstance().onLevelUp(getData());
    }

    /**
     * Builds a new object from the current fields on each call, so later field changes do not
     * affect snapshots already handed to the SDK.
     */
    public UniGameData getData() {
        UniGameData gameData = new UniGameData();
        gameData.setAccountId(mAccountId);//游戏服务端登录后返回的账号id
        gameData.setRoleId(mRoleId);//角色id
        gameData.setRoleLevel(mRoleLevel);//角色等级
        gameData.setRoleName(mRoleName);//角色名称
        gameData.setServerId(mServerId);//区服id
        gameData.setServerName(mServerId);//区服名称
        return gameData;
    }

}
