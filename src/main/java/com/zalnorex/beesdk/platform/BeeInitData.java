package com.zalnorex.beesdk.platform;

import com.zalnorex.beesdk.utils.BeeSdkLog;

/**
 * SDK initialization parameters, for setting different vertical channel platform keys
 * 
 * SDK 初始化参数, 用于设置不同垂直频道平台的key
 */
public class BeeInitData {
	/**
	 * Appended to the "BeeSdk" prefix by BeeSdkLog, e.g. "BeeSdk: BeeInitData".
	 */
	private static String TAG = "BeeInitData";

	/**
	 * Get game's id
	 * 得到游戏Id
	 */
	public String getGameId() {
		return gameId;
	}

	private String gameId;
	private String serverClientId;
	private String facebookAppid;
	private String afDevKey;
	private String serverId;
	/**
	 * Starts at 0 unless setLoginTag is called.
	 */
	private int loginTag = 0;

	/**
	 * Is "Coda" payment enabled
	 * whether "CODA" payment enabled
	 */
	public boolean isCodaPay() {
		return codaPay;
	}

	/**
	 * Coda and Razer payment are on by default and Fly payment is off, so a game must turn off
	 * what it does not use.
	 */
	private boolean codaPay = true; // Set 'true' to use CODA payment platform
	// 设置'true'使用CODA支付平台
	private boolean razePay = true; // set 'true' to use Razer payment //设置为'true'使用Razer支付
	private boolean flyPay = false;
	

	public BeeInitData() {
		// serverId starts non-null; gameId, serverClientId, facebookAppid and afDevKey stay null
		// until set.
		serverId = "";
	}

	/**
	 * Get key for AppsFlyer
	 * 
	 * 得到AppsFlyer 的key
	 */
	public String getAfDevKey() {
		return afDevKey;
	}

	/**
	 * Return fb Appid
	 * 返回fb appid
	 */
	public String getFacebookAppid() {
		return facebookAppid;
	}

	public int getLoginTag() {
		return loginTag;
	}

	/**
	 * Get google client Id
	 * 得到google客户端Id
	 */
	public String getServerClientId() {
		return serverClientId;
	}

	/**
	 * Get Server id
	 * 获得服务器id
	 */
	public String getServerId() {
		return serverId;
	}

	/**
	 * Is "flyPay" payment enabled
	 * whether "FLY" payment enabled.
	 */
	public boolean isFlyPay() {
		return flyPay;
	}

	/**
	 * Is "Razer" payment enabled
	 * whether "RAZER" payment enabled.
	 */
	public boolean isRazePay() {
		return razePay;
	}

	/**
	 * Set key for AppsFlyer
	 * 设置AppsFlyer 的key
	 */
	public void setAfDevKey(String afDevKey) {
		this.afDevKey = afDevKey;
	}

	/**
	 * Whether to use Coda's Sdk
	 * @param codaPay
	 * 是否开启coda支付
	 */
	public void setCodaPay(boolean codaPay) {
		// Each payment switch logs its new value, so the chosen setup shows in debug output.
		BeeSdkLog.d(TAG, "setCodaPay:" + codaPay);
		this.codaPay = codaPay;
	}

	/**
	 * set facebook's Appid
	 * 设置fb的appid
	 */
	public void setFacebookAppid(String facebookAppid) {
		this.facebookAppid = facebookAppid;
	}

    /**
     * set using flyer pay
     * 设置FLY支付
     * @param flyPay
     */
    public void setFlyPay(boolean flyPay) {
        BeeSdkLog.d(TAG, "setFlyPay:" + flyPay);
        this.flyPay = flyPay;
    }

    /**
     * Set the game's ID
     * @param gameId
     * 设置游戏的ID
     */
    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public void setLoginTag(int loginTag) {
        this.loginTag = loginTag;
    }

    /**
     * set using Raze pay
     * 设置Raze 平台支付
     */
    public void setRazePay(boolean razePay) {
        BeeSdkLog.d(TAG, "setRazePay:" + razePay);
        this.razePay = razePay;
    }

    /**
     * Client's Id provided by google
     * @param serverClientId
     * 设置客户端谷歌提供的ID
     */
    public void setServerClientId(String serverClientId) {
        this.serverClientId = serverClientId;
    }

    /**
     * Set Server ID
     * 设置游戏的serverId
     */
    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
