package com.zalnorex.beesdk.network;

public class Constants {
    /**
     * These fields are static but not final, so any code can reassign them and readers see the
     * current value.
     */
    public static int code1001 = 1001;
    public static int code1002 = 1002;
    public static int code1003 = 1003;
    public static int code1004 = 1004;
    public static int code1005 = 1005;
    public static int code1006 = 1006;
    public static int code1007 = 1007;
    public static int code1008 = 1008;
    public static int code1009 = 1009;
    public static int code1010 = 1010;
    public static int code1011 = 1011;
    public static int code1012 = 1012;
    public static int code1013 = 1013;

    public static String serverUrl = "https://server.example/";

    public static String faqUrl = "http://faq.example/faq/faq.html";
    public static String appName = "examplegame";
    public static String charset = "UTF-8";
}
