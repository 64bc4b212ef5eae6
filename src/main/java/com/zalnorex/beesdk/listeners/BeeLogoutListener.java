package com.zalnorex.beesdk.listeners;

/**
 * Logout callback interface
 *
 *
 * 退出登录的回调接口
 */
public interface BeeLogoutListener {
	/**
	 * Callback function after logout
	 *
	 * @param status  logout result code
	 * @param msg message returned with the result
	 *
	 * 登出回来的回调函数
	 *
	 * @param status   退出结果码
	 * @param msg 随结果返回的信息
	 */
	public void onLogoutFinished(int status, String msg);
}
