/*
 * Integer result codes: 0 means success, and failures count down from -1000 in groups for init,
 * login, logout, pay and config. The fields are static but not final, so any code can reassign
 * them at runtime.
 */
package com.melvetro.unisdk.utils;

public class UniErrCode {

    //common
    public static int COMMON_SUCCESS = 0; //公共成功

    //platform init
    public static int PLATFORM_INIT_ERR = -1000;

    //login
    public static int LOGIN_SDK_NOT_INIT = -1001;
    public static int PAY_SDK_INIT_FAILED = -1002;
    public static int LOGIN_RESULT_NULL = -1003;
    public static int LOGIN_RESULT_FAILED = -1004;
    public static int LOGIN_FAILED = -1005;

    //logout
    public static int LOGOUT_SDK_NOT_INIT = -1006;
    public static int LOGOUT_SDK_NOT_LOGIN = -1007;
    public static int LOGOUT_FAILED = -1008;

    //pay
    public static int PAY_FAILED = -1009;

    //uni sdk config err
    public static int UNI_CONFIG_ERR = -1010;

    public UniErrCode(){}

}
