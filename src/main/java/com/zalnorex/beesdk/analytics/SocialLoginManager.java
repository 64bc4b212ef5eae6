/*
 * Signs a player in through Google or Facebook and exchanges the resulting token for a game
 * session. Both paths end in loginToServer, which posts the token, platform name, game id, device
 * id and os to the login URL. The reply comes back to onWebTaskFinish and goes to
 * BeeAccountInfoUtils.handleLoginResponse. The constructor reads BeeCommonUtils.currentActivity,
 * so that must be set first, and init must run before loginWithGoogle or any Facebook result
 * because it creates the Google client and registers the Facebook callback. The host activity must
 * forward its results to onActivityResult.
 */
package com.zalnorex.beesdk.analytics;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zalnorex.beesdk.BeeSdkConfig;
import com.zalnorex.beesdk.network.Constants;
import com.zalnorex.beesdk.network.WebTask2;
import com.zalnorex.beesdk.network.WebTaskListener2;
import com.zalnorex.beesdk.platform.BeeSdkBasePlatform;
import com.zalnorex.beesdk.utils.BeeAccountInfoUtils;
import com.zalnorex.beesdk.utils.BeeCommonUtils;
import com.zalnorex.beesdk.utils.BeeSdkLog;
import com.zalnorex.beesdk.utils.ResourceUtil;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SocialLoginManager implements FacebookCallback, WebTaskListener2 {
	private CallbackManager callbackManager;
	private GoogleSignInClient googleClient;
	private String TAG = SocialLoginManager.class.getName();
	/**
	 * loginToServer records which platform was used so logout knows which sign-out to run;
	 * PLATFORM_NONE means no login request has been sent yet.
	 */
	public static int PLATFORM_GOOGLE = 1;
	public static int PLATFORM_FACEBOOK = 2;
	public static int PLATFORM_NONE = 3;
	private int loginPlatform = PLATFORM_NONE;
	/**
	 * The same request code starts the Google sign-in activity and identifies its result in
	 * onActivityResult.
	 */
	public static int RC_GOOGLE_SIGN_IN = 9001;

	private Activity activity = null;
	private String webClientId = "";
	private String idToken = "";
	private String facebookToken = "";

	/**
	 * The Facebook app id is set before sdkInitialize so the SDK starts with it. Access-token
	 * logging is enabled only when BeeSdkConfig.isDebug is set, and advertiser id collection is
	 * switched off unconditionally.
	 */
	public SocialLoginManager(String google_client_id, String facebook_app_id) {
		webClientId = google_client_id;
		FacebookSdk.setApplicationId(facebook_app_id);
		FacebookSdk.sdkInitialize(BeeCommonUtils.currentActivity.getApplicationContext());
		if (BeeSdkConfig.isDebug) {
			FacebookSdk.setIsDebugEnabled(true);
			FacebookSdk.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
		}
		FacebookSdk.setAdvertiserIDCollectionEnabled(false);
	}

	/**
	 * loginPlatform is set before the request is sent, so it reflects the last attempt even if the
	 * server rejects it. A platform other than Google or Facebook sends no token or plat field.
	 */
	private void loginToServer(Activity context, int platform) {
		loginPlatform = platform;
		Map<String, String> params = new HashMap<String, String>();
		params.put("game_id", BeeSdkBasePlatform.getInstance().getGameId());
		if (platform == PLATFORM_GOOGLE) {
			params.put("token", idToken);
			params.put("plat", "google");
		} else if (platform == PLATFORM_FACEBOOK) {
			params.put("token", facebookToken);
			params.put("plat", "facebook");
		}
		params.put("device", BeeCommonUtils.getUniqueId(BeeCommonUtils.currentActivity));
		params.put("os", "android");

		WebTask2 login_task = new WebTask2(context, this, Constants.codeLogin);
		try {
			login_task.setParams(params);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		login_task.start(BeeCommonUtils.getInstance().getLoginUrl());
	}

	/**
	 * A null account, which handleGoogleSignInResult passes on an ApiException, is only logged,
	 * and no failure reaches the caller.
	 */
	private void onGoogleAccount(Activity activity, GoogleSignInAccount account) {
		if (account != null) {
			idToken = account.getIdToken();
			loginToServer(activity, SocialLoginManager.PLATFORM_GOOGLE);
		} else {
			BeeSdkLog.i(TAG, "未登陆");
		}
	}

	private void handleGoogleSignInResult(Activity activity, Task<GoogleSignInAccount> completedTask) {
		try {
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);
			onGoogleAccount(activity, account);
		} catch (ApiException e) {
			BeeSdkLog.e(TAG, "onGoogleLogin:", e);
			onGoogleAccount(activity, null);
		}
	}

	private void createGoogleClient(Activity activity) {
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(webClientId).requestEmail().build();
		googleClient = GoogleSignIn.getClient(activity, gso);
	}

	/**
	 * Sign-out and access revocation are both started without waiting for each other, and their
	 * completion is only logged.
	 */
	private void googleSignOut(Activity activity) {
		BeeSdkLog.d(TAG, "onGoogleLogin out");
		googleClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				BeeSdkLog.d(TAG, "logout");
			}
		});

		googleClient.revokeAccess().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				BeeSdkLog.d(TAG, "logout222");
			}
		});
	}

	private void initFacebookCallback(Activity activity) {
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, this);
	}

	public void init(Activity activity) {
		this.activity = activity;
		initFacebookCallback(activity);
		createGoogleClient(this.activity);
	}

	/**
	 * Each result goes to the Facebook callback manager first, which acts only on its own request
	 * codes; only RC_GOOGLE_SIGN_IN results are parsed as a Google sign-in.
	 */
	public void onActivityResult(Activity activity, final int requestCode, int resultCode, Intent data) {
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}

		if (requestCode == RC_GOOGLE_SIGN_IN) {
			BeeSdkLog.d(TAG, "google sign  activityResult");
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			handleGoogleSignInResult(activity, task);
		}
	}

	/**
	 * The token is stored in a field because loginToServer reads it from there when building the
	 * request.
	 */
	public void onFacebookToken(Activity activity, AccessToken accessToken) {
		facebookToken = accessToken.getToken();
		loginToServer(activity, SocialLoginManager.PLATFORM_FACEBOOK);
	}

	public void onFacebookLoginSuccess(LoginResult loginResult) {
		BeeSdkLog.i(TAG, "facebook login success");
		onFacebookToken(activity, loginResult.getAccessToken());
	}

	public void logout(Activity activity) {
		if (loginPlatform == PLATFORM_GOOGLE) {
			googleSignOut(activity);
		} else if (loginPlatform == PLATFORM_FACEBOOK) {
			LoginManager.getInstance().logOut();
		}
	}

	public void loginWithGoogle(Activity activity) {
		BeeSdkLog.d(TAG, "onGoogleLogin");
		Intent signInIntent = googleClient.getSignInIntent();
		activity.startActivityForResult(signInIntent, RC_GOOGLE_SIGN_IN);
	}

	/**
	 * An unexpired cached token skips the login screen and goes straight to the server with the
	 * activity stored by init. Otherwise the login screen is shown, and the result reaches
	 * onSuccess through the callback registered in init.
	 */
	public void loginWithFacebook(Activity activity) {
		AccessToken fb = AccessToken.getCurrentAccessToken();

		if (fb != null && !fb.isExpired()) {
			BeeSdkLog.i(TAG, "facebook had login in");
			onFacebookToken(this.activity, fb);
		} else {
			BeeSdkLog.i(TAG, "facebook  login");
			LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
		}
	}

	@Override
	public void onCancel() {
		BeeSdkLog.i(TAG, "facebook login cancel");
	}

	@Override
	public void onError(FacebookException error) {
		BeeSdkLog.e(TAG, "facebook login error" + error);
	}

	@Override
	public void onSuccess(Object result) {
		onFacebookLoginSuccess((LoginResult) result);
	}

	/**
	 * Timeout code -3322 shows the network-timeout tip and stops. Otherwise only a reply tagged
	 * Constants.codeLogin is passed on, with true as the last argument.
	 */
	@Override
	public void onWebTaskFinish(int what, String ret, int error_code) {
		BeeCommonUtils.dismissLoadingDialog();
		if (error_code == -3322) {
			BeeCommonUtils.showAlert(
					BeeCommonUtils.currentActivity
							.getString(ResourceUtil.getStringId(BeeCommonUtils.currentActivity, "tip_network_timeout")),
					null);
			return;
		}

		if (what == Constants.codeLogin) {
			BeeAccountInfoUtils.handleLoginResponse(BeeCommonUtils.currentActivity, ret, true);
		}

	}

}
