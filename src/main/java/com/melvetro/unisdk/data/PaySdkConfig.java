/*
 * Lazily created single DataTemplate instance for pay settings, obtained only through getInstance.
 */
package com.melvetro.unisdk.data;

public class PaySdkConfig extends DataTemplate {
	private static PaySdkConfig _instance = null;
	
	private PaySdkConfig() {
		super();
	}
	
	public static PaySdkConfig getInstance() {
		if(_instance == null){
			_instance = new PaySdkConfig();
		}
		
		return _instance;
	}
}
