package com.zalnorex.beesdk.utils;

import android.app.Activity;
import android.app.Application;

import java.util.LinkedList;
import java.util.List;

/**
 * Used to close the activity
 * 
 * 用于关闭活动
 */
public class BeeCloseActivityUtils extends Application {
    private static String tag = "BeeCloseActivityUtils";

	/**
	 * Activities are added as they open; finishAll finishes and forgets them.
	 */
	private List<Activity> activities = new LinkedList<Activity>();
	private static BeeCloseActivityUtils instance;

	private BeeCloseActivityUtils() {

	}

	/**
	 * single instance
	 * @return 
	 * 		Activities Management class
	 * 
	 * 单例
	 */
	public synchronized static BeeCloseActivityUtils getInstance() {
		if (null == instance) {
			instance = new BeeCloseActivityUtils();
		}
		return instance;
	}

	/**
	 * Add Activity
	 * @param activity
	 * 		Activity to be finished later
	 * 
     * 添加活动
	 * @param activity
	 * 		之后要关闭的活动
	 */
	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 
	 * Finish all activity
	 * 
     * 完成所有活动
	 */
	public void finishAll() {
        // An exception during the loop stops it, leaving later activities unfinished; only its
        // message is logged.
        try {
            for (Activity activity : activities) {
                // Null entries are skipped rather than finished.
                if (null != activity) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            BeeSdkLog.e(tag, e.getMessage());
        }
        activities.clear();
	}

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // This only requests a collection; the runtime may ignore it.
        System.gc();
    }
}
