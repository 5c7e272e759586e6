package com.norlabex.interactionManager.providers.genesys;

import com.genesyslab.ail.AilFactory;
import com.genesyslab.ail.AilLoader;

/**
 * Factory for creating AilFactory instances using the Genesys API.
 */
public abstract class AilFactoryLoader 
{
	private static AilFactory ailFactory = null;
	
	/**
	 * Create an AilFactory if it does not already exist or simply return the instance previously created.
	 * 
	 * @param primaryHost			The IP address or domain name of the primary Genesys server
	 * @param primaryPort			The port number of the primary Genesys server
	 * @param backupHost			The IP address or domain name of the backup Genesys server
	 * @param backupPort			The port number of the backup Genesys server
	 * @param username				The username of the Genesys user
	 * @param password				The password of the Genesys user
	 * @param applicationName		The name of the Genesys application that will be configured on the Genesys server
	 * @param applicationType		The type of the Genesys application that will be configured on the Genesys server
	 * @param period				The connection retry period
	 * @param timeout				The connection timeout
	 * @param noLog4JSettings		Set as "true" to skip the Log4j settings and enable debug output
	 * @return						An AilFactory that can be used to perform Genesys operations, or null if a
	 * 								numeric parameter could not be parsed
	 */
	public static final synchronized AilFactory getInstance(String primaryHost, 
			String primaryPort, String backupHost, String backupPort, String username, String password, 
			String applicationName, String applicationType, String period, String timeout, String noLog4JSettings)
	{
		// The factory is built once per process. Later calls return it and ignore their arguments
		// until setAilFactory replaces it.
		if (ailFactory == null) 
		{
			try 
			{
				// All numbers are parsed before the loader is built. A parse failure leaves the
				// factory null, so null is returned and the next call tries again.
				int primaryPortInt = Integer.parseInt(primaryPort);
				int backupPortInt = Integer.parseInt(backupPort);
				AilLoader.ApplicationType applicationTypeObj = AilLoader.ApplicationType.getApplicationType(Integer.parseInt(applicationType));
				int periodInt = Integer.parseInt(period);
				int timeoutInt = Integer.parseInt(timeout);
				
				AilLoader ailLoader = new AilLoader(primaryHost, primaryPortInt, backupHost, backupPortInt,
								username, password, applicationName, applicationTypeObj,
								periodInt, timeoutInt);

				// Only the exact lower-case string "true" turns this on. Null or any other value
				// keeps the default logging.
				if(noLog4JSettings != null && noLog4JSettings.equals("true"))
				{
					ailLoader.noLog4jSettings();
					ailLoader.debug();
				}

				// The factory comes from the static AilLoader accessor, not from the loader
				// instance built above.
				ailFactory = AilLoader.getAilFactory();
			} catch (NumberFormatException nfe) 
			{
			}
		}
		
		return(ailFactory);
	}
	
	/**
	 * Get the instance if it has already been created.
	 * 
	 * @return	The AilFactory instance if it has already been created.
	 */
	public static final synchronized AilFactory getInstance()
	{
		return(ailFactory);
	}
	
	/**
	 * This replaces the shared factory without locking, and a later getInstance call returns it
	 * instead of building a new one.
	 */
	public static void setAilFactory(AilFactory ailFactory) {
		AilFactoryLoader.ailFactory = ailFactory;
	}
}
