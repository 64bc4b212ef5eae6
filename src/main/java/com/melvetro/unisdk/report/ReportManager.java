/*
 * Sends analytics events to a report server and logs whether the server accepted them: resource
 * update, account registration, game entry and role creation. setActivity must be called first:
 * each report method returns without doing anything while activity is null. Otherwise a method
 * builds a field map from PlatformConfig, the device id and the given UniGameData, then posts it
 * with a WebTask whose id names the event. The reply arrives in onWebTaskFinish, is parsed as
 * JSON, and a "ret" of 0 is logged as success; other outcomes are dropped without a message.
 */
package com.melvetro.unisdk.report;

import android.app.Activity;

import com.melvetro.net.WebTask;
import com.melvetro.net.WebTaskListener;
import com.melvetro.unisdk.data.PlatformConfig;
import com.melvetro.unisdk.data.UniGameData;
import com.melvetro.unisdk.utils.UniSdkCommonUtils;
import com.melvetro.unisdk.utils.UniSdkLog;
import com.melvetro.unisdk.utils.UniSdkStaticContent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportManager implements WebTaskListener {

	/**
	 * Created lazily on the first getInstance call and shared afterwards.
	 */
	private static ReportManager instance;

	/**
	 * Base endpoint; each report method appends its own query string selecting the server-side
	 * event.
	 */
	public static String reportUrl = "https://report-server.example/json.php";
	
	/**
	 * These ids return as the id argument of onWebTaskFinish and decide which event a reply
	 * belongs to.
	 */
	private static int taskIdUpdateResource=101;

	private static int taskIdRegister=102;

	private static int taskIdEnterGame=103;
	
	private static int taskIdCreateRole=104;

	private static int taskIdRecharge=105;
	
	public static String logTag = "BuyingQuantityReport";
	
	public Activity activity = null;
	
	
	public static ReportManager getInstance(){
		if (instance == null) {
			instance = new ReportManager();
		}
		return instance;
	}
	
	public void setActivity(Activity activity){
		this.activity = activity;
	}
	
	/**
	 * Sends only game, channel and device ids; the data argument is not read.
	 */
	public void reportUpdateResource(UniGameData data){
		if (activity == null) {return;} 
		UniSdkLog.d(logTag,"reportLoadRes");
		WebTask task = new WebTask(activity, this, taskIdUpdateResource);
		Map<String,String> map = new HashMap<String,String>();
		// Missing config entries fall back to the string "0".
		map.put("game_id", PlatformConfig.getInstance().getData(UniSdkStaticContent.GAME_ID_KEY, "0"));
		map.put("channel_id", PlatformConfig.getInstance().getData(UniSdkStaticContent.CHANNEL_ID_KEY, "0"));
		map.put("device_id", UniSdkCommonUtils.getPhoneId(activity));
		task.addPart(map);
		// Started with execute, so it runs on AsyncTask's default executor rather than WebTask's
		// shared pool.
		task.execute(new String[] { reportUrl+"?_c=rpt&_f=updateResource" });
	}
	
	public void reportRegister(UniGameData data){
		if (activity == null) {return;}
		UniSdkLog.d(logTag,"reportRegister");
		WebTask task = new WebTask(activity, this, taskIdRegister);
		Map<String,String> map = new HashMap<String,String>();
		map.put("game_id", PlatformConfig.getInstance().getData(UniSdkStaticContent.GAME_ID_KEY, "0"));
		map.put("channel_id", PlatformConfig.getInstance().getData(UniSdkStaticContent.CHANNEL_ID_KEY, "0"));
		map.put("device_id", UniSdkCommonUtils.getPhoneId(activity));
		map.put("account", data.getAccountId());
		task.addPart(map);
		task.execute(new String[] { reportUrl+"?_c=rpt&_f=registerAccount" });
	}
	
	public void reportEnterGame(UniGameData data){
		if (activity == null) {return;}
		WebTask task = new WebTask(activity, this, taskIdEnterGame);
		Map<String,String> map = new HashMap<String,String>();
		map.put("game_id", PlatformConfig.getInstance().getData(UniSdkStaticContent.GAME_ID_KEY, "0"));
		map.put("channel_id", PlatformConfig.getInstance().getData(UniSdkStaticContent.CHANNEL_ID_KEY, "0"));
		map.put("device_id", UniSdkCommonUtils.getPhoneId(activity));
		map.put("account", data.getAccountId());
		
		task.addPart(map);
		task.execute(new String[] { reportUrl+"?_c=rpt&_f=enterGame" });
	}
	
	/**
	 * Unlike the other events, this one sends server and role fields and no device id.
	 */
	public void reportCreateRole(UniGameData data){
		if (activity == null) {return;}
		WebTask task = new WebTask(activity, this, taskIdCreateRole);
		Map<String,String> map = new HashMap<String,String>();
		map.put("game_id", PlatformConfig.getInstance().getData(UniSdkStaticContent.GAME_ID_KEY, "0"));
		map.put("channel_id", PlatformConfig.getInstance().getData(UniSdkStaticContent.CHANNEL_ID_KEY, "0"));
		map.put("account", data.getAccountId());
		map.put("server_id", data.getServerId());
		map.put("role_id", data.getRoleId());
		map.put("role_name", data.getRoleName());
		task.addPart(map);
		task.execute(new String[] { reportUrl+"?_c=rpt&_f=createRole" });
	}

	@Override
	public void onWebTaskFinish(int id, String result, int err) {
		// WebTask delivers null for failures such as timeouts; these, like an empty body, end here
		// without any log.
		if (result == null || "".equals(result)) {
			return;
		}
		UniSdkLog.d(logTag, "onWebTaskFinish:" + result);
		JSONObject obj = null;
		// Stays -1 when the body is not JSON or lacks an integer "ret", so such replies count as
		// failures in every branch below.
		int retCode=-1;
		try {
			obj = new JSONObject(result);
			retCode = obj.getInt("ret");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Each branch logs success only when ret is 0; any other value returns quietly, and an id
		// not listed here is ignored.
		if(id == taskIdUpdateResource){
			if (retCode!=0) {
				return;
			}
			UniSdkLog.d(logTag, "report updateResource success");
		}else if (id == taskIdRegister) {
			if (retCode!=0) {
				return;
			}
			UniSdkLog.d(logTag, "report registerAccount success");
		}else if(id == taskIdEnterGame){
			if (retCode!=0) {
				return;
			}
			UniSdkLog.d(logTag, "report enterGame success");
		}else if(id == taskIdCreateRole){
			if (retCode!=0) {
				return;
			}
			UniSdkLog.d(logTag, "report createRole success");
		}else if(id == taskIdRecharge){
			if (retCode!=0) {
				return;
			}
			UniSdkLog.d(logTag, "report recharge success");
		}
	}
	
}
