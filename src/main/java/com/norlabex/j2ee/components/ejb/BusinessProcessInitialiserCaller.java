package com.norlabex.j2ee.components.ejb;

import com.norlabex.common.jmx.JMXAgent;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.comms.initialisation.BusinessProcessInitialiserFactory;
import com.norlabex.j2ee.comms.initialisation.ReleaseLoader;
import com.norlabex.j2ee.comms.initialisation.ReleaseLoaderMBean;

import javax.management.NotCompliantMBeanException;

/**
 * Entry points that start and stop the loading of the releases listed in kernel.releases.list,
 * and that wait until a release has loaded.
 */
public class BusinessProcessInitialiserCaller
{
	private BusinessProcessInitialiserCaller()
	{
	}

	/**
	 * Registers the release loader MBean, then loads the releases named by the system properties
	 * (registering an MBean for each).
	 */
	public static void initialiseBusinessProcessLoader()
	{
		try
		{
			JMXAgent.registerMBean(ReleaseLoaderMBean.REGISTRATION_NAME, new ReleaseLoader());
		}
		catch (NotCompliantMBeanException e)
		{
			ShipsLog.out.asError(e);
		}
		BusinessProcessInitialiserFactory.getInitialiser().initialiseFromSystemProperties();
	}

	/**
	 * Unregisters the release loader and release MBeans.
	 */
	public static void destroyBusinessProcessLoader()
	{
		BusinessProcessInitialiserFactory.getInitialiser().unregisterAllMBeans();
		JMXAgent.unregisterMBean(ReleaseLoaderMBean.REGISTRATION_NAME);
	}

	/**
	 * Blocks until the given release has been loaded; returns at once for no release.
	 */
	public static void waitUntilBusinessProcessLoaded(String release)
	{
		BusinessProcessInitialiserFactory.getInitialiser().waitUntilReleaseLoaded(release);
	}
}
