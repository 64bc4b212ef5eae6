/*
 * Stores string settings in two lazily created HashMaps: a flat key-to-value map, and a map from a
 * prefix to its own key-to-value map. Both getData overloads return the default when a key is
 * missing, its value is an empty string, or the lookup throws. Both setData overloads drop null
 * values. setMap(map) copies entries one by one through setData. setMap(map, prefix) stores the
 * given map itself under the prefix.
 */
package com.melvetro.unisdk.data;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**********************************************************
 * 
 * @名称：子定义数据间的应用基类
 * @功能：初始化，并提供数据存取方式
 *********************************************************/
public class DataTemplate {
	
	protected Map<String, String> map = null;
	protected Map<String, Map<String,String>> mapArray = null;
	
	protected final void createMap() {
		if(this.map == null) {
			this.map = new HashMap<String, String>();
		}
	}
	
	/**
	 * A null prefix only ensures the outer map exists; a new non-null prefix gets an empty inner
	 * map.
	 */
	protected final void createMapArray(String prefix) {
		if(this.mapArray == null) {
			this.mapArray = new HashMap<String, Map<String,String>>();
		}
		
		if(prefix == null) {
			return;
		}
		
		if(!this.mapArray.containsKey(prefix)) {
			Map<String, String> prefixMap = new HashMap<String, String>();
			this.mapArray.put(prefix, prefixMap);
		}
	}
	
	/**
	 * 通过特定关键字获取map中的内容
	 */
	public final String getData(String key, String defValue) { 
		this.createMap();
		String result = null;
		
		try{
			result = this.map.get(key);
		}
		catch(Exception e) {
			result = defValue;
		}
		
		// An empty string counts as missing. For example, stored "" with defValue "0" returns "0".
		if(TextUtils.isEmpty(result)) {
			result = defValue;
		}
		
		return result;
	}
	/**
	 * 通过特定关键字获取mapArray中的内容
	 */
	public final String getData(String prefix, String key, String defValue) { 
		createMapArray(prefix);
		String result = null;
		
		try{
			// With a null prefix, no inner map exists, so the call throws and the catch returns
			// defValue.
			result = this.mapArray.get(prefix).get(key);
		}
		catch(Exception e) {
			result = defValue;
		}
		
		if(TextUtils.isEmpty(result)) {
			result = defValue;
		}
		
		return result;
	}
	/**
	 * 返回MAP
	 */
	public final Map<String, String> getMap() { 
		if(this.map == null) {
			this.map = new HashMap<String, String>();
		}
		
		return this.map; 
	}
	
	/**
	 * 通过prefix返回特定的MAP
	 */
	
	public final Map<String, String> getMap(String prefix) { 
		// Because of this call, a non-null prefix always yields an inner map, possibly an empty
		// one; a null prefix yields null.
		createMapArray(prefix);
		Map<String, String> result = null;
		
		try{
			result = this.mapArray.get(prefix);
		}
		catch(Exception e) {

		}
		
		return result; 
	}
	/**
	 * 返回 MAPS
	 */
	public final Map<String, Map<String,String>> getMaps() { 
		createMapArray(null);
		return this.mapArray; 
	}
	
	/**
	 * 设置MAP中的键值对
	 */
	public final void setData(String key, String data) {
		createMap();
		if(data != null) {
			this.map.put(key, data);
		}
	}
	public final void setData(String prefix, String key, String data) {
		createMapArray(prefix);
		if(data != null) {
			Map<String,String> tmpMap = mapArray.get(prefix);
			
			tmpMap.put(key, data);
			
			this.mapArray.put(prefix, tmpMap);
		}
	}
	/**
	 * 从外面直接设置MAP
	 */
	public final void setMap(Map<String, String> map) {
		
		// A null argument acts as an empty map and leaves the stored data unchanged.
		if(map == null) {
			map = new HashMap<String, String>();
		}
		Iterator<String> itr = map.keySet().iterator();
		String key = null;
		
		while(itr.hasNext()) {
			key = itr.next();
			// Going through setData means null values are skipped rather than stored.
			this.setData(key, map.get(key));
		}
	}
	/**
	 * 从外面DIRECT 直接设置MAP
	 */
	public final void setMap(Map<String, String> map, String prefix) {
		
		createMapArray(prefix);
		
		if(map != null) {
			if(prefix != null) {
				// Replaces any existing inner map for this prefix with the caller's own map
				// object, so the caller's later edits show up here.
				this.mapArray.put(prefix, map);
			}
		}
	}
}
