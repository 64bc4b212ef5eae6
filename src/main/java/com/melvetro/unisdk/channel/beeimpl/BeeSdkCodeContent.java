/*
 * Holds the task ids that tag the login and order web requests and the endpoint each request is
 * posted to; BeeSdk compares the ids in onWebTaskFinish to route each reply.
 */
package com.melvetro.unisdk.channel.beeimpl;

public class BeeSdkCodeContent {
	/**
	 * 登陆任务id
	 */
	public static int TASK_ID_LOGIN = 100;

	/**
	 * 登陆请求服务器地址
	 */
	public static String LOGIN_URL = "https://gateway.service.example/json.php?_c=login&_f=check";


	/**
	 * 向后台请求订单
	 */
	public static int TASK_ID_ORDER = 101;

	/**
	 * 订单请求服务器地址
	 */
	public static String ORDER_URL = "https://gateway.service.example/json.php?_c=pay&_f=order";

}
