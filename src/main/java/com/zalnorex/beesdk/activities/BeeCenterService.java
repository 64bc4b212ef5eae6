/*
 * Shows a short welcome banner over the activity in front, started by an Intent that carries a
 * parcelable "notification" entry and a "quicklogin" flag. onStartCommand passes the entry to
 * showNotification, which fills in the text, attaches the one inflated view through
 * FloatBarManager and starts a 2000 ms timer. When the timer ends, ReadyCallback removes the view
 * and, if the stored login flag is set, shows the float button. The lifecycle callbacks share
 * resumeSuppressed with that path: a paused activity always loses the banner, and a resumed one
 * gets it back only while the banner is still due.
 */
package com.zalnorex.beesdk.activities;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalnorex.beesdk.floatbar.FloatBarManager;
import com.zalnorex.beesdk.platform.BeeNotificationEntry;
import com.zalnorex.beesdk.platform.BeeSdkBasePlatform;
import com.zalnorex.beesdk.utils.BeeCommonUtils;
import com.zalnorex.beesdk.utils.BeeSdkLog;
import com.zalnorex.beesdk.utils.CenterServiceTimer;
import com.zalnorex.beesdk.utils.ResourceUtil;

public class BeeCenterService extends Service {

	private LayoutInflater inflater;
	/**
	 * Inflated once in onCreate and reused for every notification; the view is moved from one
	 * activity to the next rather than rebuilt.
	 */
	private View notificationView;

	CenterServiceTimer hideTimer;
	private ReadyCallback hideCallback;

	private LocalBinder binder = new LocalBinder();
	// 是否为快速登录，用于选择欢迎提示语
	private boolean quickLogin = false;
	// 为true时，Activity恢复时不重新显示通知视图
	private boolean resumeSuppressed = true;

	private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

		@Override
		public void onActivityStopped(Activity activity) {
			
		}

		@Override
		public void onActivityStarted(Activity activity) {
			
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			
		}

		@Override
		public void onActivityResumed(Activity activity) {
			BeeSdkLog.d("BeeCenterService", "onActivityResumed:" + activity);
			if (!resumeSuppressed) {
				// 通知仍在显示期间，将其重新挂到恢复的Activity上
				showFloatBar(activity, notificationView);
			}

		}

		@Override
		public void onActivityPaused(Activity activity) {
			// This runs even when no banner is showing, so the view is always detached from an
			// activity that is leaving the front.
			removeFloatBar(notificationView);
		}

		@Override
		public void onActivityDestroyed(Activity activity) {

		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		}
	};

	/**
	 * The layout params are applied after the view is added, so the centered position set below is
	 * what the banner ends up with.
	 */
	private void showFloatBar(Activity act, View view) {
		FloatBarManager.getInstance().addView(act, view);
		applyLayoutParams(view);
	}

	private void removeFloatBar(View view) {
		FloatBarManager.getInstance().removeView(view);
	}

	private void showNotification(BeeNotificationEntry entry) {
		try {
			// A null entry makes buildText throw, and the catch below swallows that, so nothing is
			// shown.
			notifyText = (TextView) notificationView
					.findViewById(ResourceUtil.getViewId(this, "notifi_text"));

			notifyText.setText(buildText(entry));

			// While a banner is still showing, it is detached first so that the same view is not
			// added twice when a second notification arrives before the timer hides the first.
			if (resumeSuppressed) {
				showFloatBar(BeeCommonUtils.currentActivity, notificationView);
			} else {
				removeFloatBar(notificationView);
				showFloatBar(BeeCommonUtils.currentActivity, notificationView);
			}
			resumeSuppressed = false;

			if (hideCallback == null) {
				hideCallback = new ReadyCallback();
			}
			if (hideTimer == null) {
				// 隐藏Notification延迟的时间
				hideTimer = new CenterServiceTimer(hideCallback);
			}
			// The timer and callback are created once and then shared, and each notification calls
			// scheduleTask on them with a 2000 ms delay.
			hideTimer.scheduleTask(2000L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private TextView notifyText;

	/**
	 * Only type 2000 produces text: the entry's parameter string, followed by the welcome-back tip
	 * for a quick login or the plain welcome tip otherwise. Any other type returns null.
	 */
	private String buildText(BeeNotificationEntry entry) {
		String text = null;
		switch (entry.getType()) {
		case 2000:
			text = entry.getParamStr();
			text += quickLogin ? getString(ResourceUtil.getStringId(this,
					"tip_service_center_welcome_back")) : getString(ResourceUtil.getStringId(
					this, "tip_service_center_welcome"));
			break;

		default:
			break;
		}

		return text;
	}

	private void applyLayoutParams(View notificationView2) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		// FrameLayout margins are in pixels, so the gap from the top changes with screen density.
		params.topMargin = 100;

		notificationView2.setLayoutParams(params);
	}

	class ReadyCallback implements VisibilityListener {
		@Override
		public void onResult(boolean visible) {
			// The removal is posted to the view so that it runs on the UI thread; a false result
			// does nothing.
			if (visible) {
				notificationView.post(new Runnable() {

					@Override
					public void run() {
						removeFloatBar(notificationView);
						resumeSuppressed = true;
						if (BeeCommonUtils.getSharedBoolean(
								BeeCenterService.this,
								BeeCommonUtils.loginStatusKey))
							BeeSdkBasePlatform.getInstance().showFloatBtn(
									BeeCommonUtils.currentActivity);
					}
				});
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		BeeSdkLog.v("BeeCenterService", "BeeCenterService is created............");

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		notificationView = inflater.inflate(
				ResourceUtil.getLayoutId(this, "bee_notification_layout"), null);
		// The callbacks are registered through BeeCommonUtils.currentActivity, so that activity
		// must be set before this service is created.
		BeeCommonUtils.currentActivity.getApplication()
		.registerActivityLifecycleCallbacks(lifecycleCallbacks);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A missing intent or missing extras returns at once without touching a banner that is
		// already showing.
		if (intent == null) {
			return Service.START_NOT_STICKY;
		}
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return Service.START_NOT_STICKY;
		}
		BeeNotificationEntry entry = extras
				.getParcelable("notification");
		// A missing quicklogin extra reads as false, which selects the plain welcome text.
		quickLogin = extras.getBoolean("quicklogin");

		showNotification(entry);

		return Service.START_NOT_STICKY;

	}

	public interface VisibilityListener {
		/**
		 * 隐藏计时结束时回调
		 * 
		 * @param visible
		 */
		public void onResult(boolean visible);
	}

	public class LocalBinder extends Binder {
	}

}
