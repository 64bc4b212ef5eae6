/*
 * Sets up the device id once per loaded class, first asking for storage and phone-state
 * permissions on newer Android. It also shows or hides one blocking progress dialog. The static
 * hasInitDeviceId flag limits the setup work in initDeviceId to the first call. The static
 * progressDialog is shared by every instance, so hideLoading on one instance removes a dialog
 * shown through another.
 */
package com.melvetro.unisdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.fengguo.device.DeviceIdManager;
import com.fengguo.jz.permissions.PermissionCallback;
import com.fengguo.jz.permissions.PermissionUtils;

import java.util.List;

/**
 * 公共配置工具方法
 */
public class UniSdkCommonUtils {

    private static String TAG = "UniSdkCommonUtils";

    private static UniSdkCommonUtils instance = null;

    private static boolean hasInitDeviceId = false;

    public static UniSdkCommonUtils getInstance() {
        if (instance == null) {
            instance = new UniSdkCommonUtils();
        }
        return instance;
    }

    public UniSdkCommonUtils() {

    }

    public interface InitDeviceIdCallBack {
        void callBack();
    }

    /**
     * Returns whatever DeviceIdManager holds and does not use the activity. initDeviceId is where
     * DeviceIdManager.init is called.
     */
    public static String getPhoneId(Activity activity) {
        return DeviceIdManager.getInstance().getDeviceId();
    }

    /**
     * 初始化deviceId
     */
    public static void initDeviceId(final Activity activity, final InitDeviceIdCallBack callBack) {

        // Later calls skip all setup and call back at once on the caller's thread. The flag is set
        // before the permission result arrives, so a call made while a request is pending also
        // returns here, before DeviceIdManager.init has run.
        if (hasInitDeviceId) {
            callBack.callBack();
            return;
        }
        UniSdkLog.d(TAG, "initDeviceId");
        hasInitDeviceId = true;

        PackageInfo packageInfo = null;
        // Stays 0 if the package lookup fails, which sends the code to the branch that initialises
        // without asking. An app targeting 22 on Android 9 takes that branch too.
        int targetSdk = 0;
        try {
            packageInfo = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            targetSdk = packageInfo.applicationInfo.targetSdkVersion;
        }
        // 运行时权限只在 Android 6.0 及以上且 targetSdk >= 23 时申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdk >= Build.VERSION_CODES.M) {
            // Both outcomes initialise the id and call back, so callBack runs whether the
            // permissions are granted or denied.
            PermissionUtils.with(activity)
                    .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                    .permission("android.permission.READ_EXTERNAL_STORAGE")
                    .permission("android.permission.READ_PHONE_STATE")
                    .request(new PermissionCallback() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            DeviceIdManager.getInstance().init(activity);
                            callBack.callBack();
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            UniSdkLog.d(TAG, "request noPermission ");
                            DeviceIdManager.getInstance().init(activity);
                            callBack.callBack();
                        }
                    });
        } else {
            DeviceIdManager.getInstance().init(activity);
            callBack.callBack();
        }
    }

    /**
     * Only one dialog is tracked. A second showLoading cancels the first before showing its own.
     */
    private static ProgressDialog progressDialog;

    public void showLoading(String loadingContent,Context activity) {
        hideLoading();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(loadingContent);
        progressDialog.setIndeterminate(true);
        // The user cannot dismiss the dialog, so it stays until hideLoading or the next
        // showLoading removes it. Call this from the main thread with a context that can show a
        // window, such as an Activity.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void hideLoading() {
        if (progressDialog != null) {
            // Nulling the field makes repeated hideLoading calls do nothing.
            progressDialog.cancel();
            progressDialog = null;
        }
    }

}
