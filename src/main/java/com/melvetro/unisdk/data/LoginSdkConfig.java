/*
 * Lazily created single DataTemplate instance for login settings, obtained only through
 * getInstance.
 */
package com.melvetro.unisdk.data;

public class LoginSdkConfig extends DataTemplate {
	private static LoginSdkConfig _instance = null;
	private LoginSdkConfig(){
		super();
	}
	
	public static LoginSdkConfig getInstance() {
		if(_instance == null){
			_instance = new LoginSdkConfig();
		}
		
		return _instance;
	}
	
}
