package com.zalnorex.beesdk.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.zalnorex.beesdk.utils.BeeCommonUtils;
import com.zalnorex.beesdk.utils.BeeSdkLog;
import com.zalnorex.beesdk.utils.ResourceUtil;
import com.zalnorex.beesdk.widgets.BeeProgressWebView;

import java.net.URISyntaxException;

public class BeeRazerPayWebView extends Activity {

	private BeeProgressWebView webView;
	private Button closeButton;
	private String url;
	
	private static String TAG = BeeRazerPayWebView.class.getName();

	public void loadPayUrl(String url) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		webView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {   
				// A null URL returns false, so the web view handles it itself.
				if(url == null) return false;

				BeeSdkLog.d(TAG + "shouldOverrideUrlLoading==", url);
				try {	
					if(url.startsWith("intent://") || url.startsWith("upi://") || url.startsWith("sms:")) {
						Context context = view.getContext();	
						// The link is parsed as an intent URI. Component and selector are cleared
						// and the browsable category is added, so a matching activity is found by
						// action, data and category rather than by a named component.
						Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						if(intent != null) {
							intent.addCategory(Intent.CATEGORY_BROWSABLE);
							intent.setComponent(null);
							intent.setSelector(null);
							view.stopLoading();

							PackageManager packageManager = context.getPackageManager();
							// When no activity matches, the intent's browser_fallback_url extra is
							// loaded in the view instead.
							ResolveInfo info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
							if(info != null) {
								context.startActivity(intent);
							} else {
								String browserUrl = intent.getStringExtra("browser_fallback_url");
								view.loadUrl(browserUrl);	
							}
							return true;
						}
					}
				}catch (URISyntaxException e) {
					BeeSdkLog.e(TAG,"Can't resolve intent://",e);
				}

				// Any other URL, and one whose intent parse failed, is loaded in this same view
				// and reported as handled.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		});
		webView.loadUrl(url);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResourceUtil.getLayoutId(this, "bee_razer_pay_brower_activity"));
		url = this.getIntent().getStringExtra("url");
		closeButton = (Button)findViewById(ResourceUtil.getViewId(this, "btnClose"));
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				BeeRazerPayWebView.this.finish();
			}
		});

		webView = (BeeProgressWebView) findViewById(ResourceUtil.getViewId(this, "webView"));
		webView.getSettings().setDisplayZoomControls(false);
		WebSettings webSettings = webView.getSettings();
		// 允许访问文件
		webSettings.setAllowFileAccess(true);
		// 开启application Cache功能
		String cacheDirPath = this.getDir("netCache", Context.MODE_PRIVATE).getAbsolutePath();
		// 设置缓存路径
		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCachePath(cacheDirPath);
		// The app cache lives in the app-private "netCache" directory and is capped at 1024*1024*5
		// = 5,242,880 bytes.
		webSettings.setAppCacheMaxSize(1024 * 1024 * 5);
		// 设置支持缩放
		webSettings.setSupportZoom(true);
		//将图片调整到适合webView的大小
		webSettings.setUseWideViewPort(true);
		// 缩放至屏幕的大小
		webSettings.setLoadWithOverviewMode(true);
		// 启用数据库
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		
		// Web database files are placed in the app-private "databases" directory.
		String dir = this.getDir("databases",Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(dir);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		BeeSdkLog.d(TAG, "url==="+url);
		loadPayUrl(url);
		
		BeeCommonUtils.getInstance().keepImmersiveMode();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Halts any page that is still loading when the activity is paused.
		webView.stopLoading();
	}

}
