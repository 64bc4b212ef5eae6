/*
 * Collects the SDK's shared helpers. A static currentActivity, set through setActivity, is the
 * Context used to start the service, read device identifiers, show dialogs and open the
 * beeSharedInfo preferences, so it must be set before those calls. Login data flows from a server
 * JSON object into preferences and the saved-account list, and loadLoginInfo later copies the
 * stored pair back into that list. showErrorTip turns server response codes into toasts. The
 * singleton from getInstance builds endpoint URLs from Constants.serverUrl and holds the current
 * order info.
 */
package com.zalnorex.beesdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.fengguo.jz.permissions.PermissionUtils;
import com.zalnorex.beesdk.activities.BeeCenterService;
import com.zalnorex.beesdk.network.Constants;
import com.zalnorex.beesdk.platform.BeeAccountInfo;
import com.zalnorex.beesdk.platform.BeeNotificationEntry;
import com.zalnorex.beesdk.platform.BeeOrderInfo;
import com.zalnorex.beesdk.widgets.BeeLoadingDialog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BeeCommonUtils {
    /**
     * Name of the private preferences file that every read, write and clear helper below opens;
     * the key fields that follow name entries inside it.
     */
    public static String sharedInfoName = "beeSharedInfo";
    /** SharedPreferences accountKey */
    public static String accountKey = "beeAccount";
    /** SharedPreferences uidKey */
    public static String uidKey = "beeUid";
    /** SharedPreferences phoneNumKey */
    public static String phoneNumKey = "beePhoneNum";
    /** SharedPreferences passwordKey */
    public static String passwordKey = "beePassword";
    /** SharedPreferences deviceIdKey */
    public static String deviceIdKey = "beeDeviceId";
    /** SharedPreferences registerTypeKey */
    public static String registerTypeKey = "beeRegisterType";
    /** SharedPreferences sessionIdKey */
    public static String sessionIdKey = "beeSessionId";
    /** SharedPreferences emailKey */
    public static String emailKey = "beeEmail";
    /** SharedPreferences loginStatusKey */
    public static String loginStatusKey = "loginStatus";
    /** SharedPreferences threeLoginStatusKey */
    public static String threeLoginStatusKey = "threeLoginStatus";
    /** SharedPreferences isLoginKey */
    public static String isLoginKey = "isLogin";
    /** SharedPreferences bindingPhoneStatusKey */
    public static String bindingPhoneStatusKey = "bindingPhoneStatus";
    /** SharedPreferences bindingMailStatusKey */
    public static String bindingMailStatusKey = "bindingMailStatus";
    /** SharedPreferences guestIdKey */
    public static String guestIdKey = "beeGuestId";

    public static int screenWidth;
    public static int screenHeight;

    private static BeeCommonUtils instance = null;
	private BeeCommonUtils() {	}
	/**
	 * Lazily creates one shared object on the first call. The URL builders and the order info
	 * stored by setOrderInfo live on this object, so callers reach them through getInstance.
	 */
	public static BeeCommonUtils getInstance() {
		if (instance == null) {
			instance = new BeeCommonUtils();
		}
		return instance;
	}
	/**
	 * @Title: getUniqueId
	 * @Description: 通过IMEI和MAC地址获取UniqueId
	 * @param ctx
	 * @return
	 */
	public static String getUniqueId(Context ctx) {
		// Joins the device id and the MAC with an underscore, and uses "0" when no MAC is
		// available. For example, an empty device id (as on Android 10 and later) with an empty
		// MAC gives "_0".
		StringBuffer uniqueId = new StringBuffer(getDeviceId());
		String macId = getMacAddress();
        if (macId != null && !macId.isEmpty()) {
            uniqueId.append("_").append(macId);
        } else {
            uniqueId.append("_0");
        }
         return uniqueId.toString();
	}

    private static ProgressDialog progressDialog;
    private static BeeLoadingDialog loadingDialog;

    /**
     * Shared context for most static helpers here. It is set only by setActivity, and
     * sendNotification, getMacAddress, getDeviceId, saveString and saveBoolean call through it
     * directly, so setActivity must run before them.
     */
    public static Activity currentActivity;

    /**
     * 通知BeeCenterService
     * @param type
     * @param paramStr
     * @param paramInt
     * @param isLogin
     */
    public static void sendNotification(int type,String paramStr,int paramInt,boolean isLogin) {
        // Wraps the three values in a BeeNotificationEntry and hands it to BeeCenterService as a
        // Parcelable extra under "notification", with isLogin under "quicklogin". The service is
        // started from currentActivity.
        BeeNotificationEntry notificationEntry = new BeeNotificationEntry();
        notificationEntry.setType(type);
        notificationEntry.setParamStr(paramStr);
        notificationEntry.setParamInt(paramInt);
        Intent intent = new Intent(currentActivity, BeeCenterService.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("quicklogin", isLogin);
        bundle.putParcelable("notification", notificationEntry);
        intent.putExtras(bundle);
        currentActivity.startService(intent);
    }

	/**
	 * @return
	 * @Title: getMacAddress
	 * @Description: 获得MAC地址
	 */
	public static String getMacAddress() {
        String macAddress= "";
        // Returns "" when there is no connection info; otherwise it returns whatever WifiInfo
        // reports, which getUniqueId checks for null or empty.
        WifiManager wifiMgr = (WifiManager) currentActivity.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if(null != wifiInfo) {
            macAddress = wifiInfo.getMacAddress();
        }
        return macAddress;
    }

	/**
	 * @return
	 * @Title: getDeviceId
	 * @Description: 返回设备号
	 */
	public static @SuppressWarnings("deprecation")
    String getDeviceId() {
        // From Android 10 (Q) on, this returns "" before any permission check, so getUniqueId then
        // depends only on the MAC.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                return "";
        String [] MUST_PERMISSIONS = new String[]{
                android.Manifest.permission.READ_PHONE_STATE
        };
        boolean mayRequestPermission = PermissionUtils.checkPermissions(currentActivity, MUST_PERMISSIONS);
        boolean isGranted = PermissionUtils.checkPermission(currentActivity, android.Manifest.permission.READ_PHONE_STATE);
        // 已声明且已授权
        if (mayRequestPermission && isGranted) {
            // The TelephonyManager is fetched once from currentActivity and kept in the static
            // field below for later calls.
            if (null == telephonyManager) {
                telephonyManager = (TelephonyManager) currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
            }
            String deviceId = telephonyManager.getDeviceId();

            // A null device id is mapped to "", so every path of this method returns a non-null
            // string.
            return null == deviceId ? "" : deviceId;
        } else {
            return "";
        }
    }

    private static TelephonyManager telephonyManager;
    /**
     * @param activity
     * @Title: setActivity
     * @Description: 设置activity
     */
    public static void setActivity(Activity activity) {
        currentActivity = activity;
    }

	/**
	 * @param context
	 * @param s
	 * @Title: showToast
	 * @Description: 显示toast
	 */
	public static void showToast(Context context, String s) {
        Toast toast = Toast.makeText(context, s, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
	}

	/**
     * @param context
     * @param title
     * @param message
     * @Title: showLoadingDialog
     * @Description: 显示加载框
     */
    public static void showLoadingDialog(Context context, String title,
            String message) {
        BeeLoadingDialog.BeeLoadingDialogBuilder builder;
        // A null context falls back to currentActivity, the same pattern the preference getters
        // use.
        if(context == null)
            builder = new BeeLoadingDialog.BeeLoadingDialogBuilder(BeeCommonUtils.currentActivity);
        else
            builder = new BeeLoadingDialog.BeeLoadingDialogBuilder(context);
        builder.setContent(title, message);
        // Only the latest dialog is kept in loadingDialog, so dismissLoadingDialog closes the one
        // shown by the most recent call.
        loadingDialog = builder.create();
        loadingDialog.show();
    }
    /**
     * @param name
     * @param flag
     * @Title: saveBoolean
     * @Description: SharedPreferences
     */
    public  static void saveBoolean(Context context, String name, boolean flag) {
       //通过SharedPreferences保存相关的信息，打开本地资源
        SharedPreferences sharedPreferences = currentActivity.getSharedPreferences(
                sharedInfoName, Context.MODE_PRIVATE);
        // Opens the file through currentActivity; commit writes synchronously and returns whether
        // the write succeeded.
        SharedPreferences.Editor edit = sharedPreferences.edit();
        //保存键值对
        edit.putBoolean(name, flag);
        //提交本地修改数据
        edit.commit();
    }

	/**
	 * @Title: dismissLoadingDialog
	 * @Description: 关闭加载框
	 */
	public static void dismissLoadingDialog() {
		// Does nothing if no loading dialog has been created yet.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	/**
	 * @Title: saveLoginInfo
	 * @Description: 保存登录信息到SharedPreferences
	 * @param obj
	 * 需要json的变量信息
	 * 1，account，username
	 * 2，pass
	 * 3，uid
	 * 4，phone，bind phone number
	 */
	public static void saveLoginInfo(Context context, JSONObject obj)  {
		//通过SharedPreferences保存相关的信息，打开本地资源
		SharedPreferences sharedPreferences = currentActivity.getSharedPreferences(
				sharedInfoName, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		//保存键值对
		try {
			// getString throws JSONException when a key is missing. For example, an object without
			// "phone" jumps to the catch after three puts; because commit comes later, none of
			// those edits are saved and the account list is left unchanged.
			String account = obj.getString("account");
			edit.putString(accountKey, account);
			String password = obj.getString("pass");
			edit.putString(passwordKey, password);
			String uid = obj.getString("uid");
			edit.putString(uidKey, uid);
			String phone = obj.getString("phone");
			edit.putString(phoneNumKey,phone);
			// Both status flags are set true together, and getSharedBoolean reads them as false
			// until this commit has run.
			edit.putBoolean(loginStatusKey, true);//登录状态
			edit.putBoolean(isLoginKey, true);
			//提交本地修改数据
			edit.commit();
            // After the commit, the account and password are also added to the saved-account list
            // kept by BeeAccountInfoUtils, and every saved account name is logged.
            BeeAccountInfo beeAccountInfo = new BeeAccountInfo();
            beeAccountInfo.setAccount(account);
            beeAccountInfo.setPassword(password);
            BeeAccountInfoUtils.saveAccountInfo(beeAccountInfo);
            for (BeeAccountInfo info : BeeAccountInfoUtils.getSavedAccounts()) {
                BeeSdkLog.i("BeeCommonUtils", "account = " + info.getAccount());
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 显示提示对话框
	 */
	public static void showAlert(String message, DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder;
        // Both branches build the same titled dialog. A null listener is replaced by one that only
        // dismisses, so in that case the OK button just closes the dialog.
        if (listener == null) {
            builder = new AlertDialog.Builder(BeeCommonUtils.currentActivity)
                    .setTitle("提示").setMessage(message);

            listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
        } else {
            builder = new AlertDialog.Builder(BeeCommonUtils.currentActivity)
                    .setTitle("提示").setMessage(message);
        }
        AlertDialog alert = builder.setPositiveButton("确定", listener).create();
        alert.show();
        // The key listener consumes every key except back. Back is passed on, and
        // setCancelable(false) keeps it from closing the dialog, so only the OK button can close
        // it.
        alert.setCancelable(false);
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return false;
                } else {
                    return true;
                }
            }
        });
    }

	//根据返回的对应code显示讯息
    /**
     * @param context
     * @param code
     * @return
     * @Title: showErrorTip
     * @Description: code为0时返回true，否则显示对应错误提示并返回false
     */
    public static boolean showErrorTip(Context context, int code)   {
		// Returns true only for code 0. A listed error code shows its localized string as a
		// centered toast and returns false; for example, 6 resolves "tip_error_code_session"
		// through ResourceUtil.getStringId. A code not listed, such as 2, returns false with no
		// toast.
		boolean result = true;
		String keyStr = null;
		switch (code) {
			case 0://成功
				result = true;
				break;
			case 1://系统错误
				keyStr = "tip_error_code_sys";
				break;
			case 4://session id(sid)错误
				keyStr = "tip_error_code_sid";
				break;
			case 5://登陆状态错误
				keyStr = "tip_error_code_login_status";
				break;
			case 6://Session ID过期
				keyStr = "tip_error_code_session";
				break;
			case 10://账号或密码错误
				keyStr = "tip_error_code_account";
				break;
			case 11://游客账号错误
				keyStr = "tip_error_code_guest";
				break;
			case 12://手机号码格式错误
				keyStr = "tip_error_code_phone";
				break;
			case 13://验证码错误
				keyStr = "tip_error_code_verify";
				break;
			case 14://验证码过期
				keyStr = "tip_error_code_verify_expire";
				break;
			case 20://登录账号已存在
				keyStr = "tip_error_code_account_exsit";
				break;
			case 21://输入密码相同
				keyStr = "tip_error_code_account_password";
				break;
			case 22://账号错误
				keyStr = "tip_error_code_account_info";
				break;
			case 23://帐户已绑定手机，无法解绑
				keyStr = "tip_error_code_bind_phone";
				break;
			case 24://帐号错误/Token错误
				keyStr = "tip_error_code_guest_info";
				break;
			case 25://无法转换成普通账号
				keyStr = "tip_error_code_guest_update";
				break;
			case 26://手机号码已绑定其他账号
				keyStr = "tip_error_code_phone_exsit";
				break;
			case 27://未绑定手机号码
				keyStr = "tip_error_code_phone_not_info";
				break;
			default:
				// 未知错误码不显示提示
				result = false;
				break;
		}
		//Toast输出Error码
		if(keyStr!=null)	{
			// The string is looked up by name in the app package, so each keyStr must exist there
			// as a string resource and context must be non-null. A missing name gives id 0, and
			// getString then throws.
			showToast(context,context.getString(ResourceUtil.getStringId(context, keyStr)));
			result = false;
		}
		return result;
	}


	//返回指定名称SharedPreferences
	public static String getSharedString(Context context, String sharedName) {
		SharedPreferences sharedPreferences;
		// A null context falls back to currentActivity; the result is null when the key was never
		// stored.
		if(context == null)
			sharedPreferences = BeeCommonUtils.currentActivity.getSharedPreferences(
				sharedInfoName, Context.MODE_PRIVATE);
		else
			sharedPreferences = context.getSharedPreferences(
					sharedInfoName, Context.MODE_PRIVATE);
		return sharedPreferences.getString(sharedName, null);
	}
	
	//清除SharedPreferences所有
	public static void clearSharedPreferences(Context context)	{
		SharedPreferences sharedPreferences;
		if(context == null)
			sharedPreferences = BeeCommonUtils.currentActivity.getSharedPreferences(
					sharedInfoName, Context.MODE_PRIVATE);
		else
			sharedPreferences = context.getSharedPreferences(
					sharedInfoName, Context.MODE_PRIVATE);
		// Removes every key in beeSharedInfo, including login status and stored credentials, and
		// commits at once.
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.clear();
		edit.commit();
	}

	/**
	 * @param k
	 * @param v
	 * @Title: saveString
	 * @Description: 保存键值对到sharedInfoName
	 */
	public  static void saveString(Context context, String key, String value) {
		//通过SharedPreferences保存相关的信息，打开本地资源
		SharedPreferences sharedPreferences = currentActivity.getSharedPreferences(
				sharedInfoName, Context.MODE_PRIVATE);
		// Like saveBoolean, this writes through currentActivity's preferences and commits
		// synchronously.
		SharedPreferences.Editor edit = sharedPreferences.edit();
		//保存键值对
		edit.putString(key, value);
		//提交本地修改数据
		edit.commit();
	}

	public  static boolean getSharedBoolean(Context context, String name) {
		SharedPreferences sharedPreferences;
		if(context == null)
			sharedPreferences = BeeCommonUtils.currentActivity.getSharedPreferences(
				sharedInfoName, Context.MODE_PRIVATE);
		else
			sharedPreferences = context.getSharedPreferences(
					sharedInfoName, Context.MODE_PRIVATE);
		// A missing key reads as false, so a user with no saved login status is treated as not
		// logged in.
		return sharedPreferences.getBoolean(name, false);
	}

    /**
     * Get the order url (plat=r).
     * @param orderId
     * @return
     */
    public String getOrderUrl(String orderId) {
    	// Builds serverUrl + "p.php?order_id=" + id + "&plat=r". orderId is inserted as given, so
    	// it must already be valid in a query string. getCopyOrderUrl and getFinishOrderUrl differ
    	// only in the plat value.
    	return Constants.serverUrl+"p.php?order_id="+orderId+"&plat=r";
	}
    /**
     * 拼接json接口地址
     * @param apiName
     * @param requestType
     * @return
     */
    public String getJsonApiUrl(String apiName, String requestType) {
    	// For example, ("User", "login") gives serverUrl + "json.php?_c=User&_f=login"; the named
    	// endpoint getters below all go through this method.
    	return Constants.serverUrl+"json.php?_c="+apiName+"&_f="+requestType;
	}
    
    /**
     * 将retMap转换为json字符串
     */
    public String buildCallbackJson(String callback, Map<String, String> retMap) {
		// A null or empty map logs an error and yields "" rather than "{}".
		if (retMap == null || retMap.size() == 0) {
			BeeSdkLog.e("BeeCommonUtils",
					"getCallbackJson retMap is null or retMap size is 0");
			return "";
		}
		JSONObject obj = new JSONObject();
		try {
			// Each entry becomes a string field, so a map of code=0 turns into {"code":"0"}.
			for (Map.Entry<String, String> entry : retMap.entrySet()) {
				obj.put(entry.getKey(), entry.getValue());
			}
		} catch (JSONException e) { e.printStackTrace(); }
		return obj.toString();
	}

	/**
	 * 加载已登录数据：把保存的账号密码放入已保存账号列表
	 */
	public void loadLoginInfo() {
		// Reads the stored account and password through currentActivity and adds them to the
		// saved-account list; when nothing was stored, both values are null.
		BeeAccountInfo accountInfo = new BeeAccountInfo();
		accountInfo.setAccount(getSharedString(null, accountKey));
		accountInfo.setPassword(getSharedString(null, passwordKey));
		BeeAccountInfoUtils.saveAccountInfo(accountInfo);
	}

	/**
	 * Order info is held on the singleton, so setOrderInfo and getOrderInfo must use the object
	 * from getInstance to see the same value.
	 */
	private BeeOrderInfo orderInfo = null;
	private Handler handler = null;
	/**
	 * @param orderInfo
	 * 静态订单信息
	 */
	public void setOrderInfo (BeeOrderInfo orderInfo) {
		this.orderInfo = orderInfo;
	}
	
	/**
	 * Get the order url (plat=c).
	 * @param orderId
	 * @return
	 */
    public String getCopyOrderUrl(String orderId) {
    	return Constants.serverUrl+"p.php?order_id="+orderId+"&plat=c";
	}
	/**
	 * Get the order url (plat=f).
	 * @param orderId
	 * @return
	 */
    public String getFinishOrderUrl(String orderId) {
    	return Constants.serverUrl+"p.php?order_id="+orderId+"&plat=f";
	}
	public BeeOrderInfo getOrderInfo () {
		return this.orderInfo;
	}
	/**
	 * 静态地址信息
	 */
	public String getRegisterUrl () {
		// Each endpoint getter pairs a controller name with an action, such as "Pay" with "plist"
		// for the pay list.
		return BeeCommonUtils.getInstance().getJsonApiUrl("User", "reg");
	}
	public String getLoginUrl () {
		return BeeCommonUtils.getInstance().getJsonApiUrl("User", "login");
	}
	public String getGuestUrl () {
		return BeeCommonUtils.getInstance().getJsonApiUrl("User", "guest");
	}
	public String getLogoutUrl () {
		return BeeCommonUtils.getInstance().getJsonApiUrl("User", "logout");
	}
	public String getRandCodeUrl () {
		return BeeCommonUtils.getInstance().getJsonApiUrl("User", "randcode");
	}
	public String getUpdateUrl () {
		return BeeCommonUtils.getInstance().getJsonApiUrl("User", "update");
	}
	public String getPasswordUrl () {
		return BeeCommonUtils.getInstance().getJsonApiUrl("User", "pass");
	}
	public String getBindUrl () {
		return BeeCommonUtils.getInstance().getJsonApiUrl("User", "bind");
	}
	public String getPayOrderUrl () {
		return BeeCommonUtils.getInstance().getJsonApiUrl("Pay", "order");
	}
	public String getPayListUrl () {
		return BeeCommonUtils.getInstance().getJsonApiUrl("Pay", "plist");
	}
	public String getGooglePayUrl () {
		// Unlike the json.php endpoints, this path is appended directly to serverUrl.
		return Constants.serverUrl+"pay_google.php";
	}
	/**
	 * @Title: keepImmersiveMode
	 * @Description: 实现android 4.4全屏模式
	 */
	public void keepImmersiveMode() {
		// Above Honeycomb and below KitKat, only View.GONE is passed as the visibility value; at
		// Honeycomb and below, nothing is changed.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
			currentActivity.getWindow().getDecorView()
					.setSystemUiVisibility(View.GONE);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // for new api versions.
			View decorView = currentActivity.getWindow().getDecorView();
			// On KitKat and later the layout extends under hidden status and navigation bars, and
			// IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again.
			int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_FULLSCREEN;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			} else {
				uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
			}
			decorView.setSystemUiVisibility(uiOptions);
			// Whenever system UI visibility changes, this method runs again and re-applies the
			// flags. Setting the listener replaces the previous one, so repeated calls do not
			// stack listeners.
			decorView
					.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
						@Override
						public void onSystemUiVisibilityChange(int visibility) {
							keepImmersiveMode();
						}
					});
		}
	}
}
