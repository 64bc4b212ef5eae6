/*
 * Keeps the signed-in account's state after a login reply: it reads the server's JSON, writes
 * session and binding fields to shared preferences, closes the SDK's screens, fires the login
 * callback and runs the purchase-refresh and analytics steps. It also keeps a list of remembered
 * accounts as "account,password" entries joined by "|" in the file bee/beeInfo under the app's
 * files directory. Every save re-reads that file, edits it in memory and rewrites it whole. Most
 * calls reach the current activity through BeeCommonUtils.currentActivity, so that activity must
 * be set before any file or login method runs.
 */
package com.zalnorex.beesdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.zalnorex.beesdk.activities.BeeGuestUpdateActivity;
import com.zalnorex.beesdk.analytics.AppsFlyerHelper;
import com.zalnorex.beesdk.listeners.BeeListenerManager;
import com.zalnorex.beesdk.platform.BeeAccountInfo;
import com.zalnorex.beesdk.platform.BeeSdkBasePlatform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers only; the list file is rewritten whole on each save, so its path and entry format
 * are shared by every reader and writer below.
 */
public class BeeAccountInfoUtils {

    private static String logTag = "BeeAccountInfoUtils";
    /**
     * Together with beeFolderName this gives the list file's path, <filesDir>/bee/beeInfo.
     */
    private static String accountFileName = "beeInfo";
    private static String beeFolderName = "bee";

    /**
     * Runs after the uid has been stored, because the analytics user id is read back from shared
     * preferences here; both login handlers call it last.
     */
    public static void notifyLoginComplete() {
        // The purchase manager can be absent, so the refresh is skipped rather than failing.
        if (BeeSdkBasePlatform.getInstance().getGooglePayManager() != null) {
            BeeSdkBasePlatform.getInstance().getGooglePayManager().refreshPurchases();
        }
        AppsFlyerHelper.setUserId(BeeCommonUtils.getSharedString(BeeCommonUtils.currentActivity, BeeCommonUtils.uidKey));
        AppsFlyerHelper.logEvent(BeeCommonUtils.currentActivity, "af_login", null);
    }

    /**
     * Both branches give the same <filesDir>/bee path; only the Q-and-later branch checks for a
     * null files directory and returns null, which callers treat as "do not touch the file".
     */
    public static String getBeeDirectory() {
        String beePath;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File filesDir = BeeCommonUtils.currentActivity.getFilesDir();
            if (filesDir == null) {
                return null;
            }
            beePath  = filesDir.getAbsolutePath() + File.separator + beeFolderName;
            BeeSdkLog.d(logTag, "SDK_INT >= 29 ：" + beePath);
            return beePath;
        }
        beePath = BeeCommonUtils.currentActivity.getFilesDir().getAbsolutePath() + File.separator + beeFolderName;
        BeeSdkLog.d(logTag, "SDK_INT <29 ：" + beePath);
        return beePath;
    }

    /**
     * Looks up the SIM's ISO country in the country_code_list array, where each item is
     * comma-separated with the ISO code in its third field, and returns that item's second field.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With no telephony service the result is an empty string, the same value as when no item
        // matches.
        if (telephonyManager == null){
            return "";
        }
        String countryName = telephonyManager.getSimCountryIso();
        String countryCode = "";
        countryName = countryName.toUpperCase();
        String[] countryCodes = context.getResources().getStringArray(ResourceUtil.getArrayId(context, "country_code_list"));
        // The loop ends only by returning: the second field of the first matching item, or an
        // empty string once every item has been checked.
        for (int i = 0;; i++) {
            if (i >= countryCodes.length) {
                return countryCode;
            }
            String[] fields = countryCodes[i].split(",");
            if (fields[2].trim().equals(countryName.trim())) {
                return fields[1];
            }
        }
    }

    /**
     * Handles a reply that needs a full reset of stored login state: preferences are cleared
     * before being written, so keys not written here are dropped, and the account and password are
     * added to the list file.
     */
    public static void handleLoginSuccess(Activity activity, String jsonResult, String password, boolean fromLogin) {
        String account = "";
        String uid = "";
        String sid = "";
        String mobile = "";
        String email = "";
        int channelType = 0;
        boolean isBindingLogin = false;
        BeeSdkLog.d(logTag, "login ret == " + jsonResult);
        try {
            JSONObject json = new JSONObject(jsonResult);
            int ret = json.getInt("ret");
            // When showErrorTip returns false the method stops with nothing stored and no callback
            // fired.
            if (!BeeCommonUtils.showErrorTip(activity, ret)) {
                return;
            }
            // Only data and account are required; a missing account aborts the method like a parse
            // error.
            JSONObject dataJson = json.getJSONObject("data");
            account = dataJson.getString("account");
            // The remaining fields sit in their own try, so one missing field leaves it and every
            // later one at its default (empty string, type 0) while login still goes on.
            try {
                uid = dataJson.getString("uid");
                sid = dataJson.getString("sid");
                mobile = dataJson.getString("phone");
                email = dataJson.getString("email");
                channelType = dataJson.getInt("type");
                if (channelType == 3 || channelType == 4) {
                    if (!mobile.isEmpty()) {
                        account = mobile;
                        isBindingLogin = true;
                    } else if (!email.isEmpty()) {
                        account = email;
                        isBindingLogin = true;
                    } else if (channelType == 4) {
                        // type 4 without a bound phone or email keeps no account name
                        account = "";
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        JSONObject callbackJson = new JSONObject();
        String loginCallbackString = null;
        try {
            callbackJson.put("ret", 0);
            callbackJson.put("account", account);
            callbackJson.put("uid", uid);
            callbackJson.put("sid", sid);
            loginCallbackString = callbackJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent before the preferences are written, with the account worked out above.
        BeeCommonUtils.sendNotification(2000, account, 0, fromLogin);
        SharedPreferences.Editor editor = activity.getSharedPreferences(BeeCommonUtils.sharedInfoName, Context.MODE_PRIVATE).edit();
        // Clearing first means a stored guest id survives only when the new account itself starts
        // with "guest".
        editor.clear();
        editor.putString(BeeCommonUtils.accountKey, account);
        editor.putString(BeeCommonUtils.uidKey, uid);
        editor.putString(BeeCommonUtils.passwordKey, password);
        editor.putString(BeeCommonUtils.sessionIdKey, sid);
        editor.putString(BeeCommonUtils.emailKey, email);
        editor.putString(BeeCommonUtils.phoneNumKey, mobile);
        editor.putBoolean(BeeCommonUtils.loginStatusKey, true);
        editor.putBoolean(BeeCommonUtils.isLoginKey, true);
        // Always false on this path, whereas handleLoginResponse stores its fromLogin argument
        // under this key.
        editor.putBoolean(BeeCommonUtils.threeLoginStatusKey, false);
        if (account.startsWith("guest")) {
            editor.putString(BeeCommonUtils.guestIdKey, account);
        }
        if (!mobile.isEmpty()) {
            editor.putBoolean(BeeCommonUtils.bindingPhoneStatusKey, true);
        } else {
            editor.putBoolean(BeeCommonUtils.bindingPhoneStatusKey, false);
        }
        if (!email.isEmpty()) {
            editor.putBoolean(BeeCommonUtils.bindingMailStatusKey, true);
        } else {
            editor.putBoolean(BeeCommonUtils.bindingMailStatusKey, false);
        }
        editor.apply();
        // A type 4 login with no phone or email has an empty account, so it is kept out of the
        // remembered-account list.
        if (channelType != 4 || isBindingLogin) {
            BeeAccountInfo accountInfo = new BeeAccountInfo();
            accountInfo.setAccount(account);
            accountInfo.setPassword(password);
            saveAccountInfo(accountInfo);
        }
        BeeCloseActivityUtils.getInstance().finishAll();
        // The callback gets the JSON built above; if building it failed, the string passed is
        // null.
        BeeListenerManager.getInstance().callLoginCallback(0, loginCallbackString);
        notifyLoginComplete();
    }

    /**
     * Lighter variant that writes single preferences without clearing and never touches the list
     * file; guest accounts are sent to the guest update screen instead of getting the callback
     * directly.
     */
    public static void handleLoginResponse(Activity activity, String jsonResult, boolean fromLogin) {
        BeeSdkLog.d(logTag, "login ret == " + jsonResult);
        String account = "";
        String uid = null;
        String sid = null;
        JSONObject dataJson = null;
        String loginCallback = "";
        String mobile = "";
        String email = "";
        int ret = 0;
        try {
            JSONObject json = new JSONObject(jsonResult);
            ret = json.getInt("ret");
            // Any positive ret marks the user as logged out and stops; zero or a negative value
            // carries on.
            if (ret > 0) {
                BeeCommonUtils.saveBoolean(null, BeeCommonUtils.loginStatusKey, false);
                return;
            }
            // Every field here is required: any missing one throws JSONException, which resets the
            // login status and stops.
            dataJson = json.getJSONObject("data");
            account = dataJson.getString("account");
            uid = dataJson.getString("uid");
            sid = dataJson.getString("sid");
            mobile = dataJson.getString("phone");
            email = dataJson.getString("email");
            int channelType = dataJson.getInt("type");
            // Same phone-then-email choice as handleLoginSuccess, but type 4 with neither keeps
            // the server's account name.
            if (channelType == 3 || channelType == 4) {
                if (!mobile.isEmpty()) {
                    account = mobile;
                } else if (!email.isEmpty()) {
                    account = email;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            BeeCommonUtils.saveBoolean(null, BeeCommonUtils.loginStatusKey, false);
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("ret", "0");
        map.put("account", account);
        map.put("uid", uid);
        map.put("sid", sid);
        // The JSON always carries "ret" as "0", while the callback below also receives the parsed
        // ret, which can be 0 or negative.
        loginCallback = BeeCommonUtils.getInstance().buildCallbackJson("", map);
        BeeCommonUtils.saveString(null, BeeCommonUtils.sessionIdKey, sid);
        BeeCommonUtils.saveString(null, BeeCommonUtils.accountKey, account);
        BeeCommonUtils.saveString(null, BeeCommonUtils.uidKey, uid);
        BeeCommonUtils.saveBoolean(null, BeeCommonUtils.loginStatusKey, true);
        BeeCommonUtils.saveString(null, BeeCommonUtils.emailKey, email);
        BeeCommonUtils.saveString(null, BeeCommonUtils.phoneNumKey, mobile);
        BeeCommonUtils.saveBoolean(null, BeeCommonUtils.isLoginKey, true);
        BeeCommonUtils.saveBoolean(null, BeeCommonUtils.threeLoginStatusKey, fromLogin);
        if (!mobile.isEmpty()) {
            BeeCommonUtils.saveBoolean(null, BeeCommonUtils.bindingPhoneStatusKey, true);
        } else {
            BeeCommonUtils.saveBoolean(null, BeeCommonUtils.bindingPhoneStatusKey, false);
        }
        if (!email.isEmpty()) {
            BeeCommonUtils.saveBoolean(null, BeeCommonUtils.bindingMailStatusKey, true);
        } else {
            BeeCommonUtils.saveBoolean(null, BeeCommonUtils.bindingMailStatusKey, false);
        }
        // Guest accounts get no direct callback or notification here; the ready callback string
        // goes to BeeGuestUpdateActivity through the "guestReturnString" extra.
        if (account.startsWith("guest")) {
            Intent guestIntent = new Intent(BeeCommonUtils.currentActivity, BeeGuestUpdateActivity.class);
            guestIntent.putExtra("guestReturnString", loginCallback);
            BeeCommonUtils.currentActivity.startActivity(guestIntent);
        } else {
            BeeListenerManager.getInstance().callLoginCallback(ret, loginCallback);
            BeeCommonUtils.sendNotification(2000, account, 0, true);
        }
        // Runs after the guest screen has been started, so the screens closed are the ones already
        // open.
        BeeCloseActivityUtils.getInstance().finishAll();
        BeeAccountInfoUtils.notifyLoginComplete();
    }


    /**
     * Merges one account into the list file. A known account has its password replaced where it
     * already sits, a new account is added at the end, and the result is kept to at most 20
     * entries.
     */
    public static void saveAccountInfo(BeeAccountInfo accountInfo) {
        StringBuffer fileInfo = new StringBuffer();
        String fileStr = readAccountFile();
        int count = 20;
        // A missing file (null) and an empty one are handled alike: the file is started with this
        // single entry.
        if (fileStr == null || fileStr.equals("")) {
            fileInfo.append(accountInfo.getAccount() + "," + accountInfo.getPassword());
            BeeSdkLog.i(logTag, "first account , info " + accountInfo.getAccount());
        } else {
            String[] array = fileStr.split("\\|");
            boolean exist = false;
            int index = 0;
            while (index < array.length) {
                String[] info = array[index].split("\\,");
                // Entries without a comma are dropped from the rewritten file and do not count
                // toward the limit.
                if (info.length < 2) {
                    index++;
                    continue;
                }
                BeeSdkLog.d(logTag, "splitStr = " + info[0]);
                if (info[0].equals(accountInfo.getAccount())) {
                    info[1] = accountInfo.getPassword();
                    exist = true;
                }
                if (!fileInfo.toString().equals("") && fileInfo.toString().length() > 0) {
                    fileInfo.append("|" + info[0] + "," + info[1]);
                } else {
                    fileInfo.append(info[0] + "," + info[1]);
                }
                count--;
                // The loop goes on while count stays above 1 if the account was not found yet,
                // leaving room for the new entry, or above 0 once it was found. From 25 entries
                // with no match, 19 are kept and the new one makes 20; with a match among the
                // first 20, those 20 are kept.
                if ((exist || count > 1) && (!exist || count > 0)) {
                    index++;
                } else {
                    break;
                }
            }
            if (!exist) {
                if (!fileInfo.toString().equals("") && fileInfo.toString().length() > 0) {
                    fileInfo.append("|" + accountInfo.getAccount() + "," + accountInfo.getPassword());
                } else {
                    fileInfo.append(accountInfo.getAccount() + "," + accountInfo.getPassword());
                }
            }
            BeeSdkLog.i(logTag, "account , info " + accountInfo.getAccount());
        }

        String gameFolder = getBeeDirectory();
        String accountFilePath = getAccountFilePath();
        if (gameFolder != null && accountFilePath != null) {
            File folderFile = new File(gameFolder);
            // mkdir creates only the last folder, which is enough because the files directory
            // itself already exists.
            if (!folderFile.exists()) {
                folderFile.mkdir();
            }
            File saveFile = new File(accountFilePath);
            // Deleting and recreating gives a full overwrite, so no stale bytes remain when the
            // new text is shorter.
            if (saveFile.exists()) {
                saveFile.delete();
            }
            try {
                saveFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(saveFile);
                fos.write(fileInfo.toString().getBytes());
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the given text as the whole list file with no merging or limit; clearGuestAccount
     * uses it to store a list it has already filtered.
     */
    public static void saveAccountData(String accountData) {
        String gameFolder = getBeeDirectory();
        String accountFilePath = getAccountFilePath();
        if (gameFolder != null && accountFilePath != null) {
            File folderFile = new File(gameFolder);
            if (!folderFile.exists()) {
                folderFile.mkdir();
            }
            File saveFile = new File(accountFilePath);
            if (saveFile.exists()) {
                saveFile.delete();
            }
            try {
                saveFile.createNewFile();
                FileOutputStream fos = new FileOutputStream(saveFile);
                fos.write(accountData.getBytes());
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deleting the file first makes the first saveAccountInfo call start a new list, and each
     * later call merges into it. Order follows the map's key iteration, and each merge keeps the
     * 20-entry limit.
     */
    public static void saveAllAccounts(Map<String, BeeAccountInfo> accounts) {
        String accountFilePath = getAccountFilePath();
        if (accountFilePath == null) {
            return;
        }
        File file = new File(accountFilePath);
        if (file.exists()) {
            file.delete();
        }
        for (String key : accounts.keySet()) {
            BeeAccountInfo accountInfo = accounts.get(key);
            saveAccountInfo(accountInfo);
        }
    }

    /**
     * Returns null only when the bee directory can't be resolved, which makes the callers skip
     * file access.
     */
    public static String getAccountFilePath() {
        String beePath = getBeeDirectory();
        if (beePath == null) {
            return null;
        }

        return beePath + File.separator + accountFileName;
    }

    /**
     * The stored guest id wins; otherwise the first remembered account starting with "guest" is
     * used, and an empty string means none was found.
     */
    public static String getGuestAccount(Context context) {
        String savedGuestId = BeeCommonUtils.getSharedString(context, BeeCommonUtils.guestIdKey);
        if (savedGuestId != null) {
            return savedGuestId;
        }
        String guestId = "";
        BeeAccountInfo[] accountInfo = getSavedAccounts();
        if (accountInfo == null) {
            return "";
        }
        for (BeeAccountInfo info : accountInfo) {
            String accountStr = info.getAccount();
            if (accountStr.startsWith("guest")) {
                guestId = accountStr;
                break;
            }
        }
        return guestId;
    }

    public static boolean isValidEmail(String emailStr) {
        try {
            if (emailStr.contains("@")) {
                String str = "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}";
                Pattern p = Pattern.compile(str);
                Matcher m = p.matcher(emailStr);
                return m.matches();
            }
            return false;
        } catch (Exception e) {
            BeeSdkLog.e(logTag, "checkEmail", e);
            return false;
        }
    }

    /**
     * True when either a phone or an email binding flag is set in preferences.
     */
    public static Boolean isAccountBound(Context context) {
        return BeeCommonUtils.getSharedBoolean(context, BeeCommonUtils.bindingPhoneStatusKey)
                || BeeCommonUtils.getSharedBoolean(context, BeeCommonUtils.bindingMailStatusKey);
    }

    /**
     * 游客账号已绑定手机或邮箱时，不能直接游客快速登录，需走登录页面
     */
    public static boolean isGuestLoginBlocked(Context context) {
        return isAccountBound(context);
    }

    /**
     * Anything that is not a valid email, phone numbers included, gets code "2".
     */
    public static String getAccountTypeCode(String accountStr) {
        if (isValidEmail(accountStr)) {
            return "1";
        } else {
            return "2";
        }
    }

    /**
     * Returns null when the file is missing or empty; otherwise up to the first 20 well-formed
     * entries in file order, skipping entries without a comma.
     */
    public static BeeAccountInfo[] getSavedAccounts() {
        String fileStr = readAccountFile();
        BeeAccountInfo accountInfos[] = null;
        if (fileStr == null || fileStr.isEmpty()) {
            return null;
        }
        String array[] = fileStr.split("\\|");
        List<BeeAccountInfo> list = new ArrayList<>();
        for (int i = 0; i < array.length; i++) {
            String info[] = array[i].split("\\,");
            if (info.length < 2) {
                continue;
            }
            BeeAccountInfo temp = new BeeAccountInfo();
            temp.setAccount(info[0]);
            temp.setPassword(info[1]);
            list.add(temp);
        }
        if (list.size() > 20) {
            accountInfos = new BeeAccountInfo[20];
        } else {
            accountInfos = new BeeAccountInfo[list.size()];
        }
        for (int i = 0; i < accountInfos.length; i++) {
            accountInfos[i] = list.get(i);
        }
        return accountInfos;
    }

    public static void clearGuestAccount() {
        BeeSdkLog.i(logTag, "clearGuestAccount");
        // The stored guest id is cleared before the list is checked, so it is removed even when no
        // list file exists.
        BeeCommonUtils.saveString(BeeCommonUtils.currentActivity, BeeCommonUtils.guestIdKey, null);
        BeeAccountInfo[] accountInfo = getSavedAccounts();
        if (accountInfo == null) {
            return;
        }
        // Rebuilds the list without entries starting with "guest"; since getSavedAccounts returns
        // at most 20 entries, the rewritten file holds at most 20.
        StringBuffer fileInfo = new StringBuffer();
        for (BeeAccountInfo info : accountInfo) {
            String account = info.getAccount();
            if (!account.startsWith("guest")) {
                if (!fileInfo.toString().equals("") && fileInfo.toString().length() > 0) {
                    fileInfo.append("|" + info.getAccount() + "," + info.getPassword());
                } else {
                    fileInfo.append(info.getAccount() + "," + info.getPassword());
                }
            }
        }
        saveAccountData(fileInfo.toString());
    }

    /**
     * 判断是否为手机号
     */
    public static boolean isPhoneNumber(String mobile) {
        // Accepts 1 to 11 digits only, so "12345678901" passes while "+1234" or a 12-digit number
        // fails.
        if (mobile.matches("^\\d{1,11}$")) {
            return true;
        }
        return false;
    }

    /**
     * Three outcomes: an empty string when the path can't be resolved or reading fails, null when
     * the file doesn't exist, or else the trimmed contents.
     */
    public static String readAccountFile() {
        String accountFilePath = getAccountFilePath();
        if (accountFilePath == null) {
            return "";
        }
        File file = new File(accountFilePath);
        String wholeString = "";
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream fis = new FileInputStream(file);
            // Reads in 1 KB chunks into a byte buffer so files of any length are read whole before
            // decoding.
            byte[] buff = new byte[1024];
            int len = 0;
            ByteArrayOutputStream outstr = new ByteArrayOutputStream();
            while ((len = fis.read(buff)) != -1) {
                outstr.write(buff, 0, len);
            }
            fis.close();
            outstr.close();
            byte[] buffbs = outstr.toByteArray();
            // Decoded with the platform default charset, which is UTF-8 on Android, the same
            // charset getBytes() uses when the file is written.
            wholeString = new String(buffbs);
            wholeString = wholeString.trim();
            BeeSdkLog.i(logTag, "wholeString length = " + wholeString.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wholeString;
    }
}
