/*
 * Runs a one-shot delay that reports to a BeeCenterService.VisibilityListener. scheduleTask
 * cancels any pending timer and starts a new one, and when the delay ends the task calls
 * onResult(true) and stops its timer. The callback must come from the one-argument constructor.
 */
package com.zalnorex.beesdk.utils;

import com.zalnorex.beesdk.activities.BeeCenterService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * CenterService越顶定时器
 */

public class CenterServiceTimer {  
    Timer timer;
    
    CallbackTask task;

    BeeCenterService.VisibilityListener callback;

	public CenterServiceTimer() {
	}

	public CenterServiceTimer(BeeCenterService.VisibilityListener callback) {
		this.callback = callback;
	}

	/**
	 * 设置延时时间
	 * @param delay
	 */
	public void scheduleTask(long delay) {
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		task = new CallbackTask();
		timer.schedule(task, delay);
	}
	/**
	 * 定时器任务
	 */
	class CallbackTask extends TimerTask {
		/*
		 * (非 Javadoc)   
		 * <p>Title: run</p>   
		 * @see java.util.TimerTask#run()   
		 */
		@Override
		public void run() {
			callback.onResult(true);
			timer.cancel();
		}
		
	}
}
