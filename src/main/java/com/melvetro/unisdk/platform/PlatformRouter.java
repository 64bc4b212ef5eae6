/*
 * Routes a game's SDK calls to a login delegate and a payment delegate whose classes are found by
 * name at runtime. getInstance builds the single router and captures the login and pay config
 * singletons. init must run first: it checks the platform, stores the activity, creates both
 * delegates through their static getInstance methods and starts the login delegate. After that,
 * pay goes to paySdk, most other calls go to loginSdk, and most forwards are posted to the stored
 * activity's UI thread. getLoginSdkValue and getPaySdkValue read the raw config file on their own,
 * apart from the delegates.
 */
package com.melvetro.unisdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.melvetro.unisdk.data.LoginSdkConfig;
import com.melvetro.unisdk.data.PaySdkConfig;
import com.melvetro.unisdk.data.UniGameData;
import com.melvetro.unisdk.utils.DrawableLoader;
import com.melvetro.unisdk.utils.JsonMapUtils;
import com.melvetro.unisdk.utils.UniErrCode;
import com.melvetro.unisdk.utils.UniSdkLog;
import com.melvetro.unisdk.utils.UniSdkStaticContent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PlatformRouter extends UniSdkPlatformTemplate {
	String tag = PlatformRouter.class.getSimpleName();
	private Context context = null;
	/**
	 * Stored by init. While it is null, the posted forwarders do nothing, so calls made before
	 * init are dropped; some of them log an error.
	 */
	private Activity activity = null;

	//实例
	private UniSdkPlatformTemplate loginSdk = null;
	/**
	 * Created by reflection in init. Each stays null when its config map is empty or its class
	 * cannot be loaded, and each forwarder checks the delegate it uses for null before calling it.
	 */
	private UniSdkPlatformTemplate paySdk = null;

	//config数据
	private static LoginSdkConfig loginConfig;
	/**
	 * Like loginConfig above, this is set only when getInstance first builds the router; init
	 * reads the class name and map from both.
	 */
	private static PaySdkConfig payConfig;

	private static PlatformRouter instance = null;
	private PlatformRouter(){}
	/**
	 * Creates the router on the first call and fetches both config singletons at that moment.
	 * Later calls return the same object and do not fetch the configs again.
	 */
	public static PlatformRouter getInstance() {
		if (instance == null) {
			instance = new PlatformRouter();
			loginConfig = LoginSdkConfig.getInstance();
			payConfig = PaySdkConfig.getInstance();
		}
		return instance;
	}

	//登录SDK文件下的地址
	public String getLoginSdkValue(Context context, String key){
		// The empty string is the fallback result. Any failure below, from unreadable JSON to a
		// missing key, leaves this value unchanged.
		String value = "";
		// The config file is read and parsed again on every call; nothing is cached between
		// lookups.
		String content = DrawableLoader.readFile(context, UniSdkStaticContent.OP_CONFIG_FILE);
		//转化一级目录
		JSONObject jsonObj = null;
		try {
			// If parsing fails, jsonObj stays null. The later getJSONObject and getString calls
			// then throw NullPointerException, the catch blocks absorb it, and the method returns
			// the empty string.
			jsonObj = new JSONObject(content);
		} catch (Exception e1) {
			UniSdkLog.d(tag, "getConfigFromFile: 解析json数据失败");
			e1.printStackTrace();
		}
		//转二级目录
		JSONObject LoginSdkObj = null;
		try {
			LoginSdkObj = jsonObj.getJSONObject(UniSdkStaticContent.LOGIN_SDK_NAME);
		} catch (Exception e) {
			UniSdkLog.d(tag, "getConfigFromFile: json result :loginSdk=null data里面没有loginSDK参数");
			e.printStackTrace();
		}
		//跟LoginSdk一个目录的参数
		try {
			// Six keys are read from the root of the config, next to the login SDK section. Any
			// other key string is looked up inside that section. For example, GAME_ID_KEY reads
			// the root value and never touches the login section.
			if (UniSdkStaticContent.GAME_ID_KEY.equals(key)) {
				value = jsonObj.getString(UniSdkStaticContent.GAME_ID_KEY);
			}
			else if (UniSdkStaticContent.GAME_NAME_KEY.equals(key)) {
				value = jsonObj.getString(UniSdkStaticContent.GAME_NAME_KEY);
			}
			else if (UniSdkStaticContent.CHANNEL_ID_KEY.equals(key)) {
				value = jsonObj.getString(UniSdkStaticContent.CHANNEL_ID_KEY);
			}
			else if (UniSdkStaticContent.ORIENTATION_KEY.equals(key)) {
				value = jsonObj.getString(UniSdkStaticContent.ORIENTATION_KEY);
			}
			else if (UniSdkStaticContent.AUTOROTATION_KEY.equals(key)) {
				value = jsonObj.getString(UniSdkStaticContent.AUTOROTATION_KEY);
			}
			else if (UniSdkStaticContent.DEBUG_KEY.equals(key)) {
				value = jsonObj.getString(UniSdkStaticContent.DEBUG_KEY);
			} else {
				// The login section is turned into a map. An absent key gives null, toString then
				// throws, and the catch logs the key and returns the empty default.
				Map<String, Object> loginMap = JsonMapUtils.parseJsonToMap(LoginSdkObj);
				value = loginMap.get(key).toString();
			}
		} catch (Exception e) {
			UniSdkLog.e(tag, "getUniConfig:key=" + key + ",error");
		}
		return value;
	}
	/**
	 * Does the same lookup as getLoginSdkValue, but against the payment SDK section and with only
	 * three root-level keys, so orientation, autorotation and debug are looked up inside the
	 * payment section here. A failed lookup prints a stack trace instead of logging through
	 * UniSdkLog, and the method returns the empty string.
	 */
	public String getPaySdkValue(Context context, String key){
		String value = "";
		String content = DrawableLoader.readFile(context, UniSdkStaticContent.OP_CONFIG_FILE);
		//转化一级目录
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(content);
		} catch (Exception e1) {
			UniSdkLog.d(tag, "getConfigFromFile: 解析json数据失败");
			e1.printStackTrace();
		}
		//转二级目录
		JSONObject paySdkObj = null;
		try {
			paySdkObj = jsonObj.getJSONObject(UniSdkStaticContent.PAYMENT_SDK_NAME);
		} catch (Exception e) {
			UniSdkLog.d(tag, "getConfigFromFile: json result :paysdk=null data里面没有paysdk参数");
			e.printStackTrace();
		}
		//跟paySdk一个目录的参数
		try {
			if (UniSdkStaticContent.GAME_ID_KEY.equals(key)) {
				value = jsonObj.getString(UniSdkStaticContent.GAME_ID_KEY);
			}
			else if (UniSdkStaticContent.GAME_NAME_KEY.equals(key)) {
				value = jsonObj.getString(UniSdkStaticContent.GAME_NAME_KEY);
			}
			else if (UniSdkStaticContent.CHANNEL_ID_KEY.equals(key)) {
				value = jsonObj.getString(UniSdkStaticContent.CHANNEL_ID_KEY);
			} else {
				Map<String, Object> payMap = JsonMapUtils.parseJsonToMap(paySdkObj);
				value = payMap.get(key).toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * 平台初始化方法
	 *
	 * @param act
	 */
	public void init(final Activity act) {
		// The same activity serves as the context and as the target of every later runOnUiThread
		// post.
		this.context = act;
		this.activity = act;

		// 1.初始化验证
		UniSdkManager.initSuccess = PlatformInitChecker.check(act);
		// A failed platform check is reported through the init callback with PLATFORM_INIT_ERR and
		// returns here. This happens before the delegates are reset, so delegates from an earlier
		// init stay in place.
		if(!UniSdkManager.initSuccess) {
			UniListenerManager.getInstance().CallInitResult("平台模块初始化失败", UniErrCode.PLATFORM_INIT_ERR);
			return;
		}

		// 2.init loginsdk
		loginSdk = null;
		// loginSdk was just cleared, so any reflection failure below leaves it null and later
		// forwarders take their no-delegate branch. Each exception is printed and init continues
		// to the pay lookup.
		try {
			UniSdkLog.d(tag, "init: loginSdkManager jarName=" + loginConfig.getData(UniSdkStaticContent.JAR_NAME, ""));
			// A null or empty login config map skips the lookup entirely and leaves loginSdk null,
			// logging only a debug line.
			if ((loginConfig.getMap() != null) && (!loginConfig.getMap().isEmpty())) {
				// The JAR_NAME entry must hold a fully qualified class name that the app's class
				// loader can find.
				Class sdkInstanceCls = Class.forName(loginConfig.getData(UniSdkStaticContent.JAR_NAME, ""));
				Method getInstance = sdkInstanceCls.getMethod("getInstance",new Class<?>[] {});
				// getInstance is static, so the receiver argument is ignored. Whatever that static
				// method returns is cast to UniSdkPlatformTemplate.
				loginSdk = (UniSdkPlatformTemplate) getInstance.invoke(sdkInstanceCls);
				UniSdkLog.d(tag, "init: _loginSdkManager success");
			} else{
				UniSdkLog.d(tag, "init: loginSdkManager failed, _loginSdk is empty");
			}

		} catch (ClassNotFoundException e) {
			UniSdkLog.d(tag, "init: loginSdkManager ClassNotFoundException,ignore it,catched");
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// 3. init PaySdkManager
		paySdk = null;
		Log.i("UniSdk", "pay map = " + payConfig.getMap());
		// The pay delegate is resolved the same way. Here the whole reflection block sits inside
		// the emptiness check, and a failure leaves paySdk null.
		if ((payConfig.getMap() != null) && (!payConfig.getMap().isEmpty())) {
			try {

				Class sdkInstanceCls = Class.forName(payConfig.getData(UniSdkStaticContent.JAR_NAME, ""));
				Method getInstance = sdkInstanceCls.getMethod("getInstance",new Class<?>[] {});
				paySdk = (UniSdkPlatformTemplate) getInstance.invoke(sdkInstanceCls);
				UniSdkLog.d(tag, "init: _paySdkManager success");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

		} else{
			UniSdkLog.d(tag, "init: paySdkManager failed, _paySdk is empty");
		}

		if(loginSdk == null){
			Log.i("UniSdk", "_loginSdkManager is null");
		}
		// 4 init loginsdk
		if (activity != null) {
			// The router calls init only on the login delegate, posted to the UI thread. paySdk is
			// used exactly as its getInstance returned it.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loginSdk != null) {
						loginSdk.init(activity);
					}
				}
			});
		}
	}

	/**
	 * 登录方法
	 */
	public void login(final UniGameData gamedata) {
		// The delegate is checked when the Runnable runs, not when login is called. Without a
		// delegate the game still gets a login result, LOGIN_FAILED, through the listener manager.
		if ( activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loginSdk != null) {
						UniSdkLog.d(tag, "login : 调用底层sdk");
						loginSdk.login(gamedata);
					} else {
						UniSdkLog.w(tag, "login : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
						UniListenerManager.getInstance().CallLoginResult("_loginSdkManger没有实例", UniErrCode.LOGIN_FAILED);
					}
				}
			});
		} else {
			// Before init there is no activity to post to, so the call is only logged and no login
			// callback fires.
			UniSdkLog.e(tag, "login : _act = null.");
		}
	}

	/**
	 * 快速登录方式
	 */
	public void fastLogin(UniGameData gamedata) {

	}

	/**
	 * 注销方法
	 */
	public void logout(final UniGameData gamedata) {
		// Mirrors login, but a missing delegate is reported through the logout callback with
		// UNI_CONFIG_ERR. With no activity the call is silently dropped.
		if ( activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loginSdk != null) {
						UniSdkLog.d(tag, " logout : 调用底层sdk");
						loginSdk.logout(gamedata);
					} else {
						UniSdkLog.w(tag, "logout : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
						UniListenerManager.getInstance().CallLogoutResult("config error"
								, UniErrCode.UNI_CONFIG_ERR);
					}
				}
			});
		}
	}

	/**
	 * 退出方法
	 */
	public void exit(final UniGameData gamedata) {
		// Unlike login and logout, a missing delegate here produces only a warning and no callback
		// to the game.
		if ( activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loginSdk != null) {
						UniSdkLog.d(tag, " exit : 调用底层sdk");
						loginSdk.exit(gamedata);
					} else {
						UniSdkLog.w(tag, "logout : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
					}
				}
			});
		}
	}

	/**
	 * 显示浮标方法
	 */
	public void showFloatBtn() {
		// Posted forwarder with no result callback: a missing activity is logged as an error and a
		// missing delegate as a warning.
		if ( activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loginSdk != null) {
						UniSdkLog.d(tag, "showFloatBtn : 调用底层sdk");
						loginSdk.showFloatBtn();
					} else {
						UniSdkLog.w(tag, "login : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
					}
				}
			});
		} else{
			UniSdkLog.e(tag, "login : _act = null.");
		}
	}

	/**
	 * 隐藏浮标方法
	 */
	public void hideFloatBtn() {
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loginSdk != null) {
						UniSdkLog.d(tag, "hideFloatBtn : 调用底层sdk");
						loginSdk.hideFloatBtn();
					} else {
						UniSdkLog.w(tag, "hideFloatBtn : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
					}
				}
			});
		} else{
			UniSdkLog.e(tag, "hideFloatBtn : _act = null.");
		}
	}

	/**
	 * 付费方式
	 */
	public void pay(final int amount, final String productId, final String productName, final String productDesc, final String customData, final String currency, final String cpOrderId,
					final String ext, final int extInt, final UniGameData gameData) {
		// Every argument is final so the Runnable can capture it. All ten are passed unchanged to
		// the pay delegate; the router does not check amount, currency or order id.
		if ( activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (paySdk != null) {
						UniSdkLog.d(tag, " pay : 调用底层sdk");
						paySdk.pay(amount, productId, productName, productDesc, customData, currency, cpOrderId, ext, extInt, gameData);
					} else {
						UniSdkLog.w(tag, "pay : _paySdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
						// Without a pay delegate, the error is reported through the pay result
						// callback with UNI_CONFIG_ERR.
						UniListenerManager.getInstance().CallPayResult("_paySdkManager没有实例", UniErrCode.UNI_CONFIG_ERR);
					}
				}
			});
		} else{
			UniSdkLog.e(tag, "pay : _act = null.");
		}
	}

	/**
	 * 设置登录平台
	 */
	public void setLoginPlatform(final int id) {
		// Runs on the caller's thread, unlike the posted forwarders, and needs no activity, so it
		// works as soon as init has created the delegate.
		if (loginSdk != null) {
			UniSdkLog.d("UniSdk", "setloginPlatform : 调用底层sdk");
			loginSdk.setLoginPlatform(id);
		} else {
			UniSdkLog.w("UniSdk", "setLoginPlatform : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
		}

	}

	public void checkVersion() {

	}


	/**
	 * 设置高度比例
	 */
	public void setHeightRate(final double heightrate) {
		// The rate is passed through as given; no range is enforced here.
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loginSdk != null) {
						UniSdkLog.d(tag, "setHeightRate : 调用底层sdk");
						loginSdk.setHeightRate(heightrate);
					} else {
						UniSdkLog.w(tag, "login : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
					}
				}
			});
		} else{
			UniSdkLog.e(tag, "login : _act = null.");
		}
	}
	/**
	 * 设置横竖屏
	 */
	public void setScreenDirction(final int scrdirction) {
		// Stored on the UniSdkManager singleton, not forwarded to a delegate. It takes effect
		// right away, without going through the UI thread.
		UniSdkManager.getInstance().screenDirction = scrdirction;
	}

	/**
	 * 获取渠道id（唯一标志）
	 *
	 * @return 渠道id
	 */
	public String getChannelId() {
		// Synchronous so that a value can be returned. Null means there is no login delegate, and
		// callers must handle that.
		if (loginSdk != null) {
			UniSdkLog.d(tag, "getChannelId : 调用底层sdk");
			return loginSdk.getChannelId();
		} else {
			UniSdkLog.w(tag, "login : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
			return null;
		}
	}

	/**
	 * 获取用户当前数据id
	 */
	public String getGameDataAccountId() {
		return null;
	}

	/**
	 * 设置当前用户数据id
	 */
	public void setGameDataAccountId(String id) {
		// Like the setGameData methods that follow, this forwards on the caller's thread and does
		// nothing but log a warning when no delegate exists.
		if (loginSdk != null) {
			UniSdkLog.d(tag, "setGameDataAccountId : 调用底层sdk");
			loginSdk.setGameDataAccountId(id);
		} else {
			UniSdkLog.w(tag, "login : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
		}

	}

	/**
	 * 统计服务器Id
	 */
	public void setGameDataServerId(String id) {
		// The server id is forwarded as a raw string; no format is checked here.
		if (loginSdk != null) {
			UniSdkLog.d(tag, "setGameDataServerId : 调用底层sdk");
			loginSdk.setGameDataServerId(id);
		} else {
			UniSdkLog.w(tag, "login : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
		}
	}

	/**
	 * 统计服务器名称
	 */
	public void setGameDataServerName(String name) {
		if (loginSdk != null) {
			UniSdkLog.d(tag, "setGameDataServerName : 调用底层sdk");
			loginSdk.setGameDataServerName(name);
		} else {
			UniSdkLog.w(tag, "login : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
		}
	}

	/**
	 * 统计角色Id
	 */
	public void setGameDataRoleId(String id) {
		if (loginSdk != null) {
			UniSdkLog.d(tag, "setGameDataRoleId : 调用底层sdk");
			loginSdk.setGameDataRoleId(id);
		} else {
			UniSdkLog.w(tag, "login : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
		}
	}

	/**
	 * 统计角色名称
	 */
	public void setGameDataRoleName(String name) {
		if (loginSdk != null) {
			UniSdkLog.d(tag, "setGameDataRoleName : 调用底层sdk");
			loginSdk.setGameDataRoleName(name);
		} else {
			UniSdkLog.w(tag, "login : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
		}
	}

	/**
	 * 统计角色等级
	 */
	public void setGameDataRoleLevel(String level) {
		if (loginSdk != null) {
			UniSdkLog.d(tag, "setGameDataRoleLevel : 调用底层sdk");
			loginSdk.setGameDataRoleLevel(level);
		} else {
			UniSdkLog.w(tag, "login : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
		}
	}

	/**
	 * 统计角色创建时间戳
	 */
	public void setGameDataRoleCreateTime(String time) {
		// The timestamp stays a string, exactly as the game supplies it. The router does not parse
		// or convert it.
		if (loginSdk != null) {
			UniSdkLog.d(tag, "setGameDataRoleCreateTime : 调用底层sdk");
			loginSdk.setGameDataRoleCreateTime(time);
		} else {
			UniSdkLog.w(tag, "login : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
		}
	}

	/**
	 * The router passes the caller's list to the delegate without copying it, possibly after this
	 * method has returned.
	 */
	public void setMeanList(final List<Integer> meanList) {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loginSdk != null) {
						UniSdkLog.d(tag, "setMeanList : 调用底层sdk");
						loginSdk.setMeanList(meanList);
					} else {
						UniSdkLog.w(tag, "login : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
					}
				}
			});
		} else {
			UniSdkLog.e(tag, "login : _act = null.");
		}
	}

	/**
	 * 判断是不是游客方式登录
	 */
	public Boolean isGuest() {
		return null;
	}

	/**
	 * 是否有快速登录方式
	 */
	public boolean hasFastLogin() {
		return false;
	}

	/**
	 * 绑定账号
	 */
	public void bindAccount() {

	}

	/**
	 *   记录事件
	 */
	public void logEvent() {
		// Synchronous, with no event name or payload; what gets recorded is up to the delegate.
		if (loginSdk != null) {
			UniSdkLog.d(tag, "logEvent : 调用底层sdk");
			loginSdk.logEvent();
		} else{
			UniSdkLog.w(tag, "login : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
		}
	}

	/**
	 *   日志开关
	 */
	public void setLogStatus(boolean logStatus) {
		// Only the delegate receives the flag. This method does not change the router's own
		// logging.
		if (loginSdk != null) {
			UniSdkLog.d(tag, "logEvent : 调用底层sdk");
			loginSdk.setLogStatus(logStatus);
		} else{
			UniSdkLog.w(tag, "login : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
		}
	}

	//进入游戏数据
	public void onEnterGameEvent(final UniGameData gamedata) {
		// The game-event forwarders from here to onOpenMainPage share one shape. Each is posted to
		// the UI thread, silently dropped before init, and only warns when no delegate exists.
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loginSdk != null) {
						UniSdkLog.d(tag, " onEnterGameEvent : 调用底层sdk");
						loginSdk.onEnterGameEvent(gamedata);
					} else {
						UniSdkLog.w(tag, "logout : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
					}
				}
			});
		}
	}

	//进入游戏登陆界面
	public void onEnterLoginViewEvent() {
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loginSdk != null) {
						UniSdkLog.d(tag, " onEnterLoginViewEvent : 调用底层sdk");
						loginSdk.onEnterLoginViewEvent();
					} else {
						UniSdkLog.w(tag, "logout : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
					}
				}
			});
		}
	}

	//创建角色数据
	public void onCreatRoleEvent(final UniGameData gamedata) {
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loginSdk != null) {
						UniSdkLog.d(tag, " onCreatRoleEvent : 调用底层sdk");
						loginSdk.onCreatRoleEvent(gamedata);
					} else {
						UniSdkLog.w(tag, "logout : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
					}
				}
			});
		}
	}

	//玩家升级
	public void onLevelUpEvent(final UniGameData gamedata) {
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loginSdk != null) {
						UniSdkLog.d(tag, " onLevelUpEvent : 调用底层sdk");
						loginSdk.onLevelUpEvent(gamedata);
					} else {
						UniSdkLog.w(tag, "logout : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
					}
				}
			});
		}
	}

	//登出游戏事件
	public void onExitGame(final UniGameData gamedata) {
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loginSdk != null) {
						UniSdkLog.d(tag, " onExitGame : 调用底层sdk");
						loginSdk.onExitGame(gamedata);
					} else {
						UniSdkLog.w(tag, "logout : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
					}
				}
			});
		}
	}

	// 通知底层打开主页
	public void onOpenMainPage(final UniGameData gamedata) {
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loginSdk != null) {
						UniSdkLog.d(tag, " onOpenMainPage : 调用底层sdk");
						loginSdk.onOpenMainPage(gamedata);
					} else {
						UniSdkLog.w(tag, "logout : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
					}
				}
			});
		}
	}

	//应用内事件统计
	public void trackInAppEvent(final Activity _thisActivity, final String eventName, final Map<String, Object> productInfo) {
		// The caller's activity is what gets forwarded; the stored activity is used only to reach
		// the UI thread. productInfo is passed on without copying.
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loginSdk != null) {
						UniSdkLog.d(tag, " trackInAppEvent : 调用底层sdk");
						loginSdk.trackInAppEvent(_thisActivity, eventName, productInfo);
					} else {
						UniSdkLog.w(tag, "logout : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
					}
				}
			});
		}
	}

	public void onGameCheckVersionBegin() {

	}

	@Override
	public void onGameCheckVersionEnd(boolean haveNewVersion) {

	}

	//activity生命周期
	public void onStartGame(final Activity activity){
		// this.activity is needed because the parameter shadows the field. The guard and the post
		// use the activity stored by init, while the delegate receives the activity passed in.
		if(this.activity != null) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loginSdk != null) {
						UniSdkLog.d(tag, " onStartGame : 调用底层sdk");
						loginSdk.onStartGame(activity);
					} else {
						UniSdkLog.w(tag, "logout : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
					}
				}
			});
		}
	}
	public void onRestartGame(final Activity activity){
		if(this.activity != null) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loginSdk != null) {
						UniSdkLog.d(tag, " onRestartGame : 调用底层sdk");
						loginSdk.onRestartGame(activity);
					} else {
						UniSdkLog.w(tag, "logout : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
					}
				}
			});
		}
	}
	public void onResumeGame(final Activity activity){
		if(this.activity != null) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loginSdk != null) {
						UniSdkLog.d(tag, " onResumeGame : 调用底层sdk");
						loginSdk.onResumeGame(activity);
					} else {
						UniSdkLog.w(tag, "logout : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
					}
				}
			});
		}
	}
	public void onPauseGame(final Activity activity){
		if(this.activity != null) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loginSdk != null) {
						UniSdkLog.d(tag, " onPauseGame : 调用底层sdk");
						loginSdk.onPauseGame(activity);
					} else {
						UniSdkLog.w(tag, "logout : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
					}
				}
			});
		}
	}
	public void onStopGame(final Activity activity){
		if(this.activity != null) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loginSdk != null) {
						UniSdkLog.d(tag, " onStopGame : 调用底层sdk");
						loginSdk.onStopGame(activity);
					} else {
						UniSdkLog.w(tag, "logout : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
					}
				}
			});
		}
	}
	/**
	 * runOnUiThread runs the action at once when already on the UI thread, where Activity
	 * callbacks arrive, so the delegate writes into the bundle before this returns. From another
	 * thread the write would happen later.
	 */
	public void onSaveInstanceState(final Bundle savedInstanceState){
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loginSdk != null) {
						UniSdkLog.d(tag, " onSaveInstanceState : 调用底层sdk");
						loginSdk.onSaveInstanceState(savedInstanceState);
					} else {
						UniSdkLog.w(tag, "logout : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
					}
				}
			});
		}
	}
	public void onDestroy(final Activity activity){
		if(this.activity != null) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loginSdk != null) {
						UniSdkLog.d(tag, " onDestroy : 调用底层sdk");
						loginSdk.onDestroy(activity);
					} else {
						UniSdkLog.w(tag, "logout : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
					}
				}
			});
		}
	}
	/**
	 * The configuration object is handed on as received. The router itself does not react to
	 * orientation or size changes.
	 */
	public void onConfigurationChanged(final Configuration newConfig){
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loginSdk != null) {
						UniSdkLog.d(tag, " onConfigurationChanged : 调用底层sdk");
						loginSdk.onConfigurationChanged(newConfig);
					} else {
						UniSdkLog.w(tag, "logout : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
					}
				}
			});
		}
	}
	/**
	 * Every result is forwarded whatever its requestCode or resultCode, together with the caller's
	 * activity and game data.
	 */
	public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data,final UniGameData gamedata) {
		if(this.activity != null) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loginSdk != null) {
						UniSdkLog.d(tag, " onActivityResult : 调用底层sdk");
						loginSdk.onActivityResult(activity,requestCode,resultCode,data,gamedata);
					} else {
						UniSdkLog.w(tag, "logout : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
					}
				}
			});
		}
	}

	public void onNewIntent(final Activity activity, final Intent intent) {
		if(this.activity != null) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loginSdk != null) {
						UniSdkLog.d(tag, " onNewIntent : 调用底层sdk");
						loginSdk.onNewIntent(activity, intent);
					} else {
						UniSdkLog.w(tag, "logout : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
					}
				}
			});
		}
	}
	public void onCreateGame(final Activity activity ){
		if(this.activity != null) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loginSdk != null) {
						UniSdkLog.d(tag, " onCreateGame : 调用底层sdk");
						loginSdk.onCreateGame(activity);
					} else {
						UniSdkLog.w(tag, "logout : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
					}
				}
			});
		}
	}
	/**
	 * The arrays are handed on as received. Unlike most lifecycle forwarders, a missing activity
	 * here is logged as an error.
	 */
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		if(activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loginSdk != null) {
						UniSdkLog.d(tag, "onRequestPermissionsResult : 调用底层sdk");
						loginSdk.onRequestPermissionsResult(requestCode,permissions,grantResults);
					} else {
						UniSdkLog.w(tag, "onRequestPermissionsResult : _loginSdkManager = null. 无法调用底层sdk,接口为空,请检查配置文件");
					}
				}
			});
		} else{
			UniSdkLog.e(tag, "onRequestPermissionsResult : _act = null.");
		}
	}

}
