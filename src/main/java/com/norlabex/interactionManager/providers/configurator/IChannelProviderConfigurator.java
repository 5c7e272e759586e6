package com.norlabex.interactionManager.providers.configurator;

import java.util.Map;

/**
 * Channel Providers who need a configurator can implement IChannelProviderConfigurator class.
 * The channel provider can implement or use internal classes.
 */
public interface IChannelProviderConfigurator 
{	
	public void setOptions(Map options);
	
	/**
	 * In FlatFileChannelConfigurator, every lookup returns null when the key is absent or no
	 * settings were loaded.
	 */
	public String getProperty(String property);
	
	public String getExtensionForUser(String userName);
	
	public String getPeripheralIDForUser(String userName);
	
	public String getReasonCode(int reasonCode);
}
