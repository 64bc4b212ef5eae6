package com.zalnorex.beesdk.listeners;

/**
 * Login callback interface
 *
 *
 * 登录回调接口
 */
public interface BeeLoginListener {
	/**
	 * Callback function after login
	 *
	 * @param status  login result code
	 * @param msg message returned with the result
	 *
	 * 登录后回调函数
	 *
	 * @param status   登录结果码
	 * @param msg 随结果返回的信息
	 */
	public void onLoginFinished(int status, String msg);
}
