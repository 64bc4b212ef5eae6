package com.zalnorex.beesdk.listeners;

/**
 * Implemented by the game; BeeListenerManager.callInitCallback passes its code and JSON info here.
 */
public interface BeeInitListener {
	/**
	 * Init callback
	 *
	 * @param status  init result code
	 * @param msg message returned with the result
	 * 初始化回调
	 *
	 * @param status   初始化结果码
	 * @param msg 随结果返回的信息
	 */
	public void onInitFinished(int status, String msg);
}
