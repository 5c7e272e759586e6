/*
 * Stand-in for the JSR-94 Java Rule Engine API (javax.rules), which no package registry serves.
 * Written from the calls the project makes; holds only the members it uses.
 */
package javax.rules;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of rule service providers by URI. A provider class is instantiated once, when it is
 * registered.
 */
public class RuleServiceProviderManager
{
	private static final Map providers = new HashMap();

	private RuleServiceProviderManager()
	{
	}

	public static synchronized void registerRuleServiceProvider(String uri, Class providerClass)
		throws ConfigurationException
	{
		try
		{
			providers.put(uri, (RuleServiceProvider) providerClass.getDeclaredConstructor().newInstance());
		}
		catch (Exception e)
		{
			throw new ConfigurationException("Cannot instantiate rule service provider " + providerClass.getName(), e);
		}
	}

	public static synchronized RuleServiceProvider getRuleServiceProvider(String uri) throws ConfigurationException
	{
		RuleServiceProvider provider = (RuleServiceProvider) providers.get(uri);
		if (provider == null)
		{
			throw new ConfigurationException("No rule service provider registered for " + uri);
		}
		return provider;
	}
}
