/*
 * Keeps one callback per SDK operation in a lazily created singleton. The setters replace the
 * stored callback, and the Call methods invoke it with an info text and a code. The Call methods
 * do not check for null, so the matching setter must run first: UniSdkManager.init sets the init,
 * logout and pay callbacks, login sets the login callback, and showLogo sets the show-logo
 * callback. The exit callback can only be set and read here, because no Call method uses it.
 */
package com.melvetro.unisdk.platform;

import com.melvetro.unisdk.listener.UniExitCallback;
import com.melvetro.unisdk.listener.UniInitCallback;
import com.melvetro.unisdk.listener.UniLoginCallback;
import com.melvetro.unisdk.listener.UniLogoutCallback;
import com.melvetro.unisdk.listener.UniPayCallback;
import com.melvetro.unisdk.listener.UniShowLogoCallback;
import com.melvetro.unisdk.report.ReportManager;

/**********************************************************
 * 
 * @名称：回调函数管理类
 * @功能：保存sdk各方法调用时，默认的回调函数，同时提供管理回调函数的接口
 *********************************************************/
public class UniListenerManager {
	
	private UniExitCallback exitListener 		= 	null;
	private UniInitCallback initListener 		= 	null;
	private UniLoginCallback loginListener 		= 	null;
	private UniLogoutCallback logoutListener 	= 	null;
	private UniPayCallback payListener 			= 	null;
	private UniShowLogoCallback showLogoListener = 	null;
	
	/**
	 * Created on the first getInstance call; UniSdkManager also keeps this object in its static
	 * _listenerMgr field.
	 */
	private static UniListenerManager _instance = null;
	
	private UniListenerManager() {
		super();
	}
	
	public static UniListenerManager getInstance() {
		if(_instance == null) {
			_instance = new UniListenerManager();
		}
		
		return _instance;
	}
	
	/*
	 * info : 回调信息
	 * code : 错误码
	 */
	public void CallInitResult(String info, int code) {
		// Throws NullPointerException if setInitListener has not run, in which case the report
		// below is also skipped.
		this.initListener.OnInitCallback(info, code);
		// Runs only after the game's init callback returns, and passes null as the report data.
		ReportManager.getInstance().reportUpdateResource(null);
	}
	
	/*
	 * info : 回调信息
	 * code : 错误码
	 */
	public void CallLoginResult(String info, int code) {
		// Requires a prior setLoginListener; UniSdkManager.login sets the callback before starting
		// the channel login.
		this.loginListener.OnLoginCallback(info, code);
	}
	
	/*
	 * info : 回调信息
	 * code : 错误码
	 */
	public void CallLogoutResult(String info, int code) {
		this.logoutListener.OnLogoutCallback(info, code);
	}
	
	/*
	 * info : 回调信息
	 * code : 错误码
	 */
	
	public void CallPayGetOrderId(String info, int code, String orderID) {
		// The same pay callback receives both the order-id notice and the final pay result below.
		this.payListener.OnGetOrderIdSuccess(info, code, orderID);
	}
	
	/*
	 * info : 回调信息
	 * code : 错误码
	 */
	public void CallPayResult(String info, int code) {
		this.payListener.OnPayCallback(info, code);
	}
	
	/*
	 * info : 回调信息
	 * code : 错误码
	 */
	public void CallShowLogoResult(String info, int code) {
		// UniSdkManager.showLogo sets this callback on the UI thread before either of its result
		// calls.
		this.showLogoListener.onShowLogoCallback(info, code);
	}
	
	public UniExitCallback getExitListener() {
		return this.exitListener;
	}
	
	public UniInitCallback getInitListener() {
		return this.initListener;
	}
	
	public UniLoginCallback getLoginListener() {
		return this.loginListener;
	}
	
	public UniLogoutCallback getLogoutListener() {
		return this.logoutListener;
	}
	
	public UniPayCallback getPayListener() {
		return this.payListener;
	}
	
	public UniShowLogoCallback getShowLogoListener() {
		return this.showLogoListener;
	}
	
	public void setExitListener(UniExitCallback exitListener) {
		this.exitListener = exitListener;
	}
	
	public void setInitListener(UniInitCallback initListener) {
		this.initListener = initListener;
	}
	
	public void setLoginListener(UniLoginCallback loginListener) {
		this.loginListener = loginListener;
	}
	
	public void setLogoutListener(UniLogoutCallback logoutListener) {
		this.logoutListener = logoutListener;
	}
	
	public void setPayListener(UniPayCallback payListener) {
		this.payListener = payListener;
	}
	
	public void setShowLogoListener(UniShowLogoCallback showLogoListener) {
		this.showLogoListener = showLogoListener;
	}
}
