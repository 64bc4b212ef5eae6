/*
 * Hosts the game page in a full-screen WebView, exposes JSWrapper and VersionCompare to its
 * scripts, and forwards lifecycle, result and permission events to the UniSdkOpenApi singleton.
 * Once Global.isIntercept is set, each resource request is served from bytes ResManager returns,
 * with the source picked by the version VersionCompare reports for the request path. onCreate
 * publishes the activity in Global.main and the files directory in ResManager.resPath, requests
 * the current version, starts SDK init and only then loads gameUrl. A successful init starts login
 * through JSWrapper, and a successful logout reloads gameUrl.
 */
package com.jallera.tapheros.gp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.melvetro.unisdk.base.UniSdkOpenApi;
import com.melvetro.unisdk.listener.UniInitCallback;
import com.melvetro.unisdk.listener.UniLogoutCallback;
import com.melvetro.unisdk.listener.UniPayCallback;
import com.melvetro.unisdk.utils.UniErrCode;

import java.io.ByteArrayInputStream;
import java.net.URLConnection;

public class GameActivity extends AppCompatActivity {
    private static final String TAG = "GameActivity";

    // 游戏地址
    public static String gameUrl = "https://game.example/game/index.html";

    private WebView mWebView;
    private JSWrapper mJsWrapper;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Global.main = this;
        // The app's private files directory becomes ResManager's root path before any request can
        // be intercepted.
        ResManager.resPath = getFilesDir().getAbsolutePath();

        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mJsWrapper = new JSWrapper(this, mWebView);
        VersionCompare versionCompare = new VersionCompare();
        // Page scripts see these objects as the globals JSWrapper and VersionCompare; they are
        // added before loadUrl so the first loaded page already has them.
        mWebView.addJavascriptInterface(mJsWrapper, "JSWrapper");
        mWebView.addJavascriptInterface(versionCompare, "VersionCompare");
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // While the flag is false, returning null lets WebView fetch every request from
                // the network itself.
                if (!Global.isIntercept) {
                    return null;
                }
                String url = request.getUrl().toString();
                // 本地路径：去掉第一段目录
                String path = Uri.parse(url).getPath();
                // Paths whose only slash is the leading one, such as "/index.html" (lastIndexOf is
                // 0), are not intercepted.
                if (path == null || path.lastIndexOf("/") <= 0) {
                    return null;
                }
                // Drops the first path segment: "/game/img/a.png" gives key "/img/a.png", which is
                // what the version lookup and ResManager use.
                String key = path.substring(path.indexOf("/", 1));
                // The version picks the source: "" reads the key through ResManager.getRes, "pass"
                // leaves the request to the network, and any other value calls getWebRes with the
                // full url, key and version.
                String version = VersionCompare.getVersion(key);
                byte[] data;
                if ("".equals(version)) {
                    data = ResManager.getRes(key);
                } else if ("pass".equals(version)) {
                    return null;
                } else {
                    data = ResManager.getWebRes(url, key, version);
                }
                // No bytes, or zero bytes, means fall back to normal loading rather than serving
                // an empty response.
                if (data == null || data.length == 0) {
                    return null;
                }
                // The MIME type is guessed from the key's extension, and unknown ones are sent as
                // application/octet-stream; every response is labelled UTF-8 whatever its content.
                String mime = URLConnection.guessContentTypeFromName(key);
                return new WebResourceResponse(mime == null ? "application/octet-stream" : mime, "UTF-8",
                        new ByteArrayInputStream(data));
            }
        });
        setContentView(mWebView);

        // The version request is issued before SDK init and page load, and nothing here waits for
        // its result.
        versionCompare.reqCurVersion();
        UniSdkOpenApi.GetInstance().UniInit(this, new UniInitCallback() {
            @Override
            public void OnInitCallback(String data, int code) {
                Log.i(TAG, "init: " + data + " code = " + code);
                if (code == UniErrCode.COMMON_SUCCESS) {
                    // Login is started only when init reports COMMON_SUCCESS; other codes are just
                    // logged.
                    mJsWrapper.login();
                }
            }
        }, new UniLogoutCallback() {
            @Override
            public void OnLogoutCallback(String data, int code) {
                Log.i(TAG, "logout: " + data + " code = " + code);
                if (code == UniErrCode.COMMON_SUCCESS) {
                    // A successful logout reloads the game page from the current gameUrl.
                    mWebView.loadUrl(gameUrl);
                }
            }
        }, new UniPayCallback() {
            @Override
            public void OnGetOrderIdSuccess(String orderId, int code, String customData) {
                Log.i(TAG, "order: " + orderId + " code = " + code + " " + customData);
            }

            @Override
            public void OnPayCallback(String data, int code) {
                Log.i(TAG, "pay: " + data + " code = " + code);
            }
        });
        UniSdkOpenApi.GetInstance().onCreateGame(this);
        mWebView.loadUrl(gameUrl);
    }

    @Override
    protected void onRestart() {
        // Each lifecycle override calls super first, then passes the same event to the SDK
        // singleton.
        super.onRestart();
        UniSdkOpenApi.GetInstance().onRestartGame(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UniSdkOpenApi.GetInstance().onStartGame(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UniSdkOpenApi.GetInstance().onResumeGame(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UniSdkOpenApi.GetInstance().onPauseGame(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        UniSdkOpenApi.GetInstance().onStopGame(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UniSdkOpenApi.GetInstance().onDestroy(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        UniSdkOpenApi.GetInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Besides the standard result arguments, the SDK also receives the current game data from
        // JSWrapper.
        UniSdkOpenApi.GetInstance().onActivityResult(this, requestCode, resultCode, data, mJsWrapper.getData());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        UniSdkOpenApi.GetInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        UniSdkOpenApi.GetInstance().onSaveInstanceState(outState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        UniSdkOpenApi.GetInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the activity here; exit handling is left to
        // UniExit with the current game data.
        UniSdkOpenApi.GetInstance().UniExit(mJsWrapper.getData());
    }
}
