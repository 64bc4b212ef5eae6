package com.jallera.tapheros.gp;

import android.app.Activity;

public class Global {
    // 游戏主界面
    public static Activity main;
    // 版本对比完成后拦截 WebView 请求，走本地缓存
    public static boolean isIntercept = false;
}
