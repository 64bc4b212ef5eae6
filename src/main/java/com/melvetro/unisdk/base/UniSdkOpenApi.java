/*
 * Exposes the game-facing API through one lazily created shared instance. Activity lifecycle
 * callbacks (create through destroy, new intents, permission and activity results, configuration
 * changes, saved state) go to PlatformRouter. SDK work (init, login, logout, pay, float button,
 * logo, config lookup, event reporting) goes to UniSdkManager. Apart from its own instance the
 * class keeps no state, so each non-empty method's behaviour is decided by whichever of those two
 * singletons it calls. Some methods have empty bodies or return null without calling anything.
 */
package com.melvetro.unisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.melvetro.unisdk.data.UniGameData;
import com.melvetro.unisdk.listener.UniInitCallback;
import com.melvetro.unisdk.listener.UniLoginCallback;
import com.melvetro.unisdk.listener.UniLogoutCallback;
import com.melvetro.unisdk.listener.UniPayCallback;
import com.melvetro.unisdk.listener.UniShowLogoCallback;
import com.melvetro.unisdk.platform.UniSdkManager;
import com.melvetro.unisdk.platform.PlatformRouter;

import java.util.List;
import java.util.Map;

public class UniSdkOpenApi {
    /**
     * setMeanList 使用的列表项取值
     * */
    public static Integer BEESDK_MEAN_LOGOUT = 1;
    /**
     * Values 1 to 3 are the items setMeanList accepts. They are boxed Integer fields, so a list
     * built from them holds these same objects.
     */
    public static Integer BEESDK_MEAN_SECURITY = 2;
    public static Integer BEESDK_MEAN_CUSTOMER_SERVICE = 3;
    /**
     * Created on the first GetInstance call. The private constructor leaves GetInstance as the
     * only way to obtain an instance.
     */
    private static UniSdkOpenApi instance;

    private UniSdkOpenApi() {
    }

    /**
     * The first call creates the instance; every later call returns that same object.
     */
    public static UniSdkOpenApi GetInstance() {
        if (instance == null) {
            instance = new UniSdkOpenApi();
        }
        return instance;
    }

    /*******************************************************************************************************
     * 游戏生命周期接入时调用
     *******************************************************************************************************/
    /**
     * 游戏创建时调用(onCreate中);
     * */
    public void onCreateGame(Activity activity) {
        // Only the Activity is passed on. The game data that some platform steps need arrives
        // through later calls such as onExitGame and onActivityResult.
        PlatformRouter.getInstance().onCreateGame(activity);
    }
    /**
     * 游戏重启时调用(onRestart中);
     * */
    public void onRestartGame(Activity activity) {
        PlatformRouter.getInstance().onRestartGame(activity);
    }
    /**
     * 游戏开始时调用(onStart中);
     * */
    public void onStartGame(Activity activity) {
        PlatformRouter.getInstance().onStartGame(activity);
    }
    /**
     * 游戏继续时调用(onResume中);
     * */
    public void onResumeGame(Activity activity) {
        PlatformRouter.getInstance().onResumeGame(activity);
    }
    /**
     * 游戏暂停时调用(onPause中);
     * */
    public void onPauseGame(Activity activity) {
        PlatformRouter.getInstance().onPauseGame(activity);
    }
    /**
     * 游戏停止时调用(onStop中);
     * */
    public void onStopGame(Activity activity) {
        PlatformRouter.getInstance().onStopGame(activity);
    }
    /**
     * 游戏销毁时调用(onDestroy中);
     * */
    public void onDestroy(Activity activity) {
        PlatformRouter.getInstance().onDestroy(activity);
    }

    /**
     * 游戏退出时调用
     * */
    public void onExitGame(UniGameData uniGameData) {
        // Exit is reported on two separate paths: this lifecycle hook goes to PlatformRouter,
        // while UniExit goes to UniSdkManager.exitgame.
        PlatformRouter.getInstance().onExitGame(uniGameData);
    }
    /**********************************************************************************************************
     *                                  游戏中其他涉及生命周期的方法
     **********************************************************************************************************/
    /**
     * 权限申请结果回调
     * */
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        // The request code and both arrays are passed unchanged. grantResults is expected to line
        // up index by index with permissions.
        PlatformRouter.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
    /**
     * 游戏收到新Intent时调用
     * */
    public void onNewIntent(Activity activity, Intent intent){
        PlatformRouter.getInstance().onNewIntent(activity,intent);
    }
    /**
     * 平台需要游戏响应回调时 回调
     */
    public void onActivityResult(final Activity activity,
                                 final int requestCode, int resultCode, Intent data,UniGameData uniGameData) {
        // This is the only lifecycle forward that also carries UniGameData alongside the Activity
        // and the result data.
        PlatformRouter.getInstance().onActivityResult(activity, requestCode, resultCode, data,uniGameData);
    }
    /**
     * 游戏设备状态改变时回调
     * */
    public void onConfigurationChanged(Configuration configuration){
        PlatformRouter.getInstance().onConfigurationChanged(configuration);
    }
    /**
     * 游戏资源不足系统回收时回调
     * */
    public void onSaveInstanceState(Bundle outState) {
        // The Bundle is handed to PlatformRouter so the platform can add its own entries before
        // the system saves it.
        PlatformRouter.getInstance().onSaveInstanceState(outState);
    }
    /*******************************************************************************************************
     * 游戏SDK生命周期接入时调用
     *******************************************************************************************************/

    public void onGameCheckVersionBegin(){

    }

    public void onGameCheckVersionEnd(){

    }

    public void onGameInitEnd(){

    }

    public static String getGameDataAccountId(){
        return null;
    }
    /**
     * Of the setGameData* methods, only the account-id setter calls UniSdkManager.
     */
    public static void setGameDataAccountId(String accountId){
        UniSdkManager.getInstance().setGameDataAccountId(accountId);
    }

    public static void setGameDataRoleCreateTime(String roleCreateTime) {

    }

    public static void setGameDataRoleId(String roleId){

    }
    public static void setGameDataRoleLevel(String roleLevel){

    }
    public static void setGameDataRoleName(String roleName){

    }
    public static void setGameDataServerId(String serverId) {

    }
    public static void setGameDataServerName(String serverName) {

    }

    public String getPlatformConfigByName(String name){
        return null;
    }
    public String getUniConfig(Context context,String name){
        // Looks up a named config value through UniSdkManager. BeeSdk.init reads keys such as
        // "appid", "coda" and "googleLogin" this way.
        return UniSdkManager.getInstance().getUniConfig(context,name);
    }
    public String getUniConfigByPaySdkData(Context context,String name){
        // Same lookup pattern as getUniConfig, but UniSdkManager reads it from its pay SDK data.
        return UniSdkManager.getInstance().getUniConfigByPaySdkData(context,name);
    }

    /**
     * Debug Method ： 设置SDK 是否打印日志
     * */
    public void setLogStatus(boolean flag) {
        // Passes the flag to UniSdkManager. BeeSdk has its own setLogStatus, which switches the
        // channel SDK's logging.
        UniSdkManager.getInstance().setLogStatus(flag);
    }
    /**
     * 初始化
     */
    public void UniInit(Activity activity, UniInitCallback initCallback,
                        UniLogoutCallback logoutCallback, UniPayCallback payCallback) {
        // Returns nothing. Init, logout and pay outcomes can only reach the game through the three
        // callbacks registered here, so they must be supplied before login or pay is attempted.
        UniSdkManager.getInstance().init(activity, initCallback, logoutCallback, payCallback);
    }
    /****************************************************************************************
     * 游客登录（空实现）
     */
    public void UniGuestLogin(Context context,UniLoginCallback loginCallback){

    }
    /*****************************************************************************************
     * 快速登录（空实现）
     */
    public void UniFastLogin(Context context,UniLoginCallback loginCallback){

    }
    /******************************************************************************************
     * 登录
     * @param loginCallback : 登录回调
     */
    public void UniLogin(UniLoginCallback loginCallback) {
        // Starts login and returns at once. The outcome comes back through loginCallback or the
        // listeners registered at init.
        UniSdkManager.getInstance().login(loginCallback);
    }
    /**
     * 退出游戏时调用;
     * @param uniGameData 游戏数据;
     */
    public void UniExit(UniGameData uniGameData) {
        // Goes to UniSdkManager.exitgame. It is separate from onExitGame, which goes to
        // PlatformRouter.
        UniSdkManager.getInstance().exitgame(uniGameData);
    }
    /*******************************************************************************************
     *  注销
     */
    public void UniLogout(UniGameData uniGameData){
        // Logout takes the current game data so the platform can attach role and server details.
        UniSdkManager.getInstance().logout(uniGameData);
    }
    /*******************************************************************************************
     *  支付
     *******************************************************************************************/
    public void UniPay(int amount, String productId, String productName, String productDesc,
                       String customData, String currency, String cp_order_id,String ext,int extInt,
                       UniGameData gameData) {
        // All ten arguments are forwarded in the same order. How UniSdkManager maps them onto a
        // channel's own pay parameters is decided there.
        UniSdkManager.getInstance().pay(amount,productId,productName,productDesc,customData,currency,cp_order_id,ext,extInt,gameData);
    }
    /*******************************************************************************************
     *  用户与设备标识，当前均返回null
     *******************************************************************************************/
    public String getUniUid(){
        return null;
    }

    public String getUniDeviceID(){
        return null;
    }

    public void setScreenDirction(int i){
        // The int is passed unchanged; its meaning is set by UniSdkManager.
        UniSdkManager.getInstance().setScreenDirction(i);
    }

    public String getChannelId() {
        // Returns whatever channel id UniSdkManager holds, which may depend on init having run.
        return UniSdkManager.getInstance().getChannelId();
    }
    /****************************************************************************************
     * 选择登录平台
     */
    public void UniSetLoginPlatform(int platformCode) {
        // platformCode is forwarded as-is to choose which login platform later login calls use.
        UniSdkManager.getInstance().setLoginPlatform(platformCode);
    }
    /*****************************************************************************************
     * 隐藏悬浮按钮
     */
    public void HideFloatBtn() {
        UniSdkManager.getInstance().hideFloatBtn();
    }
    /**
     * 展示悬浮按钮
     * **/
    public void ShowFloatBtn() {
        UniSdkManager.getInstance().showFloatBtn();
    }
    /*****************************************************************************************
     * 展示Logo
     *
     */
    public void ShowLogo(Activity activity,UniShowLogoCallback logoCallback) {
        // The logo asset name is fixed here as "uni_logo.png", so callers can choose only the
        // Activity and the callback.
        UniSdkManager.getInstance().showLogo(activity,"uni_logo.png",logoCallback);
    }
    //打点
    public void logEvent() {
        // Takes no event name or data; what gets recorded is decided entirely inside
        // UniSdkManager.
        UniSdkManager.getInstance().logEvent();
    }
    /**
     *
     * Uni事件汇报
     * @param activity
     * @param eventName
     * @param eventProperties
     */
    public void trackInAppEvent(Activity activity, String eventName, Map<String, Object> eventProperties){
        // The Activity is passed on to the event tracker.
        UniSdkManager.getInstance().trackInAppEvent(activity,eventName,eventProperties);
    }

    public void onEnterLoginView() {
        //返回游戏登录界面时调用
        UniSdkManager.getInstance().onEnterLoginViewEvent();
    }

    public void onEnterGame(UniGameData uniGameData) {
        //进入游戏
        UniSdkManager.getInstance().onEnterGameEvent(uniGameData);
    }
    public void onCreatRole(UniGameData uniGameData) {
        //创建角色
        UniSdkManager.getInstance().onCreatRoleEvent(uniGameData);
    }
    public void onLevelUp(UniGameData uniGameData) {
        //角色升级
        UniSdkManager.getInstance().onLevelUpEvent(uniGameData);

    }

    public void onRegisterFinish(UniGameData uniGameData){
        // Forwards the game data to UniSdkManager.onRegisterFinish.
        UniSdkManager.getInstance().onRegisterFinish(uniGameData);
    }

    public void onOpenMainPage(UniGameData uniGameData){
        // Forwards the game data to UniSdkManager.onOpenMainPage.
        UniSdkManager.getInstance().onOpenMainPage(uniGameData);
    }

    /**
     * 设置悬浮窗高度比例
     * */
    public void setHeightRate(double rate){
        // The rate is a ratio passed through unchanged. BeeSdk forwards the same value to its
        // transit's setHeightRate.
        UniSdkManager.getInstance().setHeightRate(rate);
    }
    /**
     * 设置列表项：取值见 BEESDK_MEAN_LOGOUT,BEESDK_MEAN_SECURITY,BEESDK_MEAN_CUSTOMER_SERVICE
     * */
    public void setMeanList(List<Integer> list){
        // The list is passed through unchanged, in the order the caller gives it.
        UniSdkManager.getInstance().setMeanList(list);
    }
}
