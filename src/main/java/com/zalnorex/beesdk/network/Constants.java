/*
 * Holds request codes 1001 to 1013 and the server and FAQ base addresses, along with the app name
 * and the charset name. Every field is a public, non-final static, so any code can reassign it.
 */
package com.zalnorex.beesdk.network;

public class Constants {
    public static int codeRegister = 1001;
    public static int codeLogin = 1002;
    public static int codeGuestLogin = 1003;
    public static int codeLogout = 1004;
    public static int codeRandCode = 1005;
    public static int codeGuestUpdate = 1006;
    public static int code1007 = 1007;
    public static int codePayOrder = 1008;
    public static int code1009 = 1009;
    public static int codePayList = 1010;
    public static int codeBind = 1011;
    public static int codeMailRandCode = 1012;
    public static int codeGooglePay = 1013;

    public static String serverUrl = "https://server.example/";

    public static String faqUrl = "http://faq.example/faq/faq.html";
    public static String appName = "examplegame";
    public static String charset = "UTF-8";
}
