/*
 * Lazily created single DataTemplate instance for platform settings; UniSdkManager reads
 * "channel_id" from it.
 */
package com.melvetro.unisdk.data;

public class PlatformConfig extends DataTemplate {
	
	private static PlatformConfig instance = null;
	private PlatformConfig(){
		super();
	}
	
	public static PlatformConfig getInstance() {
		if(instance == null)
		{
			instance = new PlatformConfig();
		}
		
		return instance;
	}
	
}
