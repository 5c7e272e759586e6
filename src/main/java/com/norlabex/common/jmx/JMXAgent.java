/*
 * Static helpers register and unregister MBeans on the platform MBean server. The object name is
 * built as domain + ":" + keyProperties, and the overloads without a domain use DEFAULT_DOMAIN.
 * Registering first removes any MBean already under that name, so registering again replaces it.
 * Failures are logged to ShipsLog.out rather than thrown.
 */
package com.norlabex.common.jmx;

import com.norlabex.common.util.logging.ShipsLog;

import java.lang.management.ManagementFactory;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Registers the platform's MBeans with the platform MBean server. A name given without a domain
 * is placed in the GT-X7 domain; a name already taken is replaced.
 */
public final class JMXAgent
{
	public static final String DEFAULT_DOMAIN = "GT-X7";

	private JMXAgent()
	{
	}

	public static void registerMBean(String keyProperties, Object mbean)
	{
		registerMBean(DEFAULT_DOMAIN, keyProperties, mbean);
	}

	public static void registerMBean(String domain, String keyProperties, Object mbean)
	{
		MBeanServer server = ManagementFactory.getPlatformMBeanServer();
		try
		{
			// For example, keyProperties "type=Session" gives the name "GT-X7:type=Session". A
			// malformed string makes ObjectName throw, and the catch below logs it.
			ObjectName name = new ObjectName(domain + ":" + keyProperties);
			// Removing the existing MBean first prevents registerMBean from failing on a name that
			// is already taken; the check and the two calls are not atomic.
			if (server.isRegistered(name))
			{
				server.unregisterMBean(name);
			}
			server.registerMBean(mbean, name);
		}
		catch (Exception e)
		{
			// The exception is swallowed after logging, so callers cannot tell whether the
			// registration took place.
			ShipsLog.out.asError("Could not register MBean " + domain + ":" + keyProperties + ": " + e);
		}
	}

	public static void unregisterMBean(String keyProperties)
	{
		unregisterMBean(DEFAULT_DOMAIN, keyProperties);
	}

	public static void unregisterMBean(String domain, String keyProperties)
	{
		try
		{
			// When nothing is registered under the name, the InstanceNotFoundException is ignored
			// silently; any other error is logged.
			ManagementFactory.getPlatformMBeanServer().unregisterMBean(new ObjectName(domain + ":" + keyProperties));
		}
		catch (InstanceNotFoundException e)
		{
			// already gone
		}
		catch (Exception e)
		{
			ShipsLog.out.asError("Could not unregister MBean " + domain + ":" + keyProperties + ": " + e);
		}
	}
}
