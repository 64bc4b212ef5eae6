/*
 * Holds one listener of each kind (init, login, logout, pay) in a single, lazily created
 * process-wide instance, and turns result codes into calls on them. Setters only store a listener,
 * and each call method forwards to whatever listener is stored at that moment. The matching setter
 * must therefore run before its callback fires, and setting a listener again replaces the previous
 * one.
 */
package com.zalnorex.beesdk.listeners;

/**
 * Sdk manage listeners for calling callback methods
 *
 * sdk管理监听器，调用回调方法
 */
public class BeeListenerManager {
	private static BeeListenerManager instance = null;

	private BeeInitListener initLisntener = null;
	private BeeLoginListener loginListener = null;
	private BeeLogoutListener logoutListener = null;
	private BeePayListener payListener = null;

	private BeeListenerManager() {

	}

	/**
	 * @return instance 
	 *
	 *
	 * @return 实例化对象
	 */
	public static BeeListenerManager getInstance() {
		if (instance == null) {
			instance = new BeeListenerManager();
		}
		return instance;
	}

	/**
	 * Order results go to the pay listener too, so one setPayListener call covers both order and
	 * payment results.
	 */
	public void callGetOrderCallback(int nCode, String out_trade_no, String jsoninfo) {
		payListener.onGetOrderSuccess(nCode, out_trade_no, jsoninfo);
	}
	
	public void callInitCallback(int nCode, String jsoninfo) {
		initLisntener.onInitFinished(nCode, jsoninfo);
	}

	public void callLoginCallback(int status, String msg) {
		loginListener.onLoginFinished(status, msg);
	}

	public void callLogoutCallback(int status, String msg) {
		logoutListener.onLogoutFinished(status, msg);
	}

	public void callPayCallback(int status, String msg) {
		// Only a status of exactly 0 reaches onPaySuccess with the message; any other value, such
		// as 1 or -1, goes to onPayFail, and the message is dropped.
		if (status == 0) {
			payListener.onPaySuccess(msg);
		} else {
			payListener.onPayFail();
		}
	}

	public BeePayListener getPayListener() {
		return payListener;
	}
	
	public void setInitListener(BeeInitListener l) {
		this.initLisntener = l;
	}

	public void setLoginListener(BeeLoginListener l) {
		this.loginListener = l;
	}

	public void setLogoutListener(BeeLogoutListener l) {
		this.logoutListener = l;
	}

	public void setPayListener(BeePayListener l) {
		this.payListener = l;
	}
}
