package com.zalnorex.beesdk.listeners;

/**
 * Pay callback interface
 *
 *
 * 支付回调接口
 */
public interface BeePayListener {
	/**
	 * Callback function after successful payment
	 *
	 * @param resultMsg result returned after a successful payment
	 *
	 *
	 *支付成功后的回调函数
	 *
	 * @param resultMsg  支付成功后返回的结果
	 */
	public void onPaySuccess(String resultMsg);

	/**
	 * Callback function after payment failed
	 *
	 *
	 * 支付失败后的回调函数
	 */
	public void onPayFail();

	/**
	 * Callback upon requesting order id from server
	 *
	 * @param status result code
	 * @param out_trade_no
	 * @param msg
	 *
	 * 从服务器请求order ID的回调
	 *
	 * @param status   结果码
	 * @param out_trade_no
	 * @param msg
	 */
	public void onGetOrderSuccess(int status,String out_trade_no,String msg);
}
