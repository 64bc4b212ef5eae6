/*
 * Holds the account, login data, role and server fields that the game sets, plus an optional map
 * of extra string values. Instances are passed to the channel implementation and to ReportManager.
 * getData returns "0" when the extra map has not been created yet or lacks the key, and every
 * getData and setData call logs its key and value.
 */
package com.melvetro.unisdk.data;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Suppresses the warnings caused by the raw Map type of extraData.
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class UniGameData {
	
	private static final String TAG = "UniGameData";
	
	private String accountId;

	private String loginData = null;
	
	private String roleId = null; // 角色id
	private String roleLevel = null; // 角色等级
	private String roleName = null; // 角色名称
	private String serverId = null; // 服务器id
	private String serverName = null; // 服务器名称
	
	// Created on the first setData call; until then every getData call returns "0".
	private Map extraData = null;
	
	public UniGameData() {
		
	}
	
	public String getAccountId() {
		return this.accountId;
	}
	
	public String getData(String key) {
		
		if(this.extraData == null) {
			return "0";
		}
		
		// containsKey is true for a key stored with a null value. For example, setData("vip",
		// null) followed by getData("vip") returns null, not "0".
		if(this.extraData.containsKey(key)) {
			
			Log.i(TAG, "getData key: " + key + " value: " + this.extraData.get(key));
			// Only setData writes to this map, and it writes String values, which keeps this cast
			// consistent.
			return (String)this.extraData.get(key);
		}
		
		Log.i(TAG, "getData key: " + key + " value: " + "not found");
		return "0";
	}
	
	public String getLoginData() {
		return this.loginData;
	}
	
	public String getRoleId() {
		return this.roleId;
	}
	
	public String getRoleLevel() {
		return this.roleLevel;
	}
	
	public String getRoleName() {
		return this.roleName;
	}
	
	public String getServerId() {
		return this.serverId;
	}
	
	public String getServerName() {
		return this.serverName;
	}
	
	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}
	
	public void setData(String key, String value) {
		
		if(this.extraData == null) {
			this.extraData = new HashMap();
		}
		
		
		Log.i(TAG, "setData key: " + key + " value: " + value);
		this.extraData.put(key, value);
	}
	
	public void setLoginData(String loginData) {
		this.loginData = loginData;
	}
	
	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}
	
	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}
	
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	
	public void setServerId(String serverId) {
		this.serverId = serverId;
	}
	
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
}
