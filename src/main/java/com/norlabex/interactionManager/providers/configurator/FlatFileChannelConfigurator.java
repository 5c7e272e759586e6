/*
 * Supplies channel settings from a Java properties file fetched by URL. setOptions must be given
 * the settingsFileURL key before lookups return anything; it loads the file into the shared
 * Properties object. Each getter then looks up a key built from a fixed prefix plus the user name
 * or reason code.
 */
package com.norlabex.interactionManager.providers.configurator;

import com.norlabex.common.util.logging.ShipsLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

public class FlatFileChannelConfigurator implements IChannelProviderConfigurator 
{	
	public static final String SETTINGS_FILE_URL = "settingsFileURL";
	private static final String EXTENSION_FOR_USER = "EXTENSION_FOR_USER_";
	private static final String PERIPHERAL_FOR_USER = "PERIPHERALID_FOR_USER_";
	private static final String REASON_CODE = "REASON_CODE_";
	
	private final Properties properties;
	
	public FlatFileChannelConfigurator()
	{
		properties = new Properties();		
	}
	
	/**
	 * An I/O failure is logged and swallowed, leaving properties empty or partly loaded, so later
	 * lookups return null.
	 */
	private void load(String configurationFilePath)
	{
		try (InputStream propertyStream = getPropertyInputStream(configurationFilePath))
		{
			properties.load(propertyStream);
		} 
		catch (IOException e) 
		{
			ShipsLog.out.asError("Could not initialise FlatFileChannelConfigurator", e.getLocalizedMessage());
		}		
	}
	
	/**
	 * Protected so subclasses can supply the stream another way; a malformed URL raises
	 * MalformedURLException, an IOException that load catches.
	 */
	protected InputStream getPropertyInputStream(String configurationFilePath) throws IOException
	{
		URL urlObject = new URL(configurationFilePath);
		return urlObject.openStream();
	}
	
	@Override
	public String getProperty(String property) {
		return properties.getProperty(property);
	}
	
	@Override
	public String getExtensionForUser(String userName)
	{
		return properties.getProperty(EXTENSION_FOR_USER + userName);		
	}
	
	@Override
	public String getPeripheralIDForUser(String userName)
	{
		return properties.getProperty(PERIPHERAL_FOR_USER + userName);
	}
	
	@Override
	public String getReasonCode(int reasonCode)
	{
		// For example, reasonCode 3 looks up key REASON_CODE_3; a missing key yields null.
		return properties.getProperty(REASON_CODE + reasonCode);
	}

	@Override
	public void setOptions(Map options) 
	{
		// Without the key nothing is loaded and every getter returns null; calling again loads
		// another file into the same properties, overwriting repeated keys.
		if (!options.containsKey(SETTINGS_FILE_URL))
		{
			ShipsLog.out.asError("settingsFileURL option was not set in SPAdmin for FlatFileChannelConfigurator");
			return;
		}
		
		load((String)options.get(SETTINGS_FILE_URL));
	}
}
