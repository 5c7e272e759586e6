package com.norlabex.systemProperties.jmx;

import com.norlabex.systemProperties.ISystemProperties;
import com.norlabex.systemProperties.SystemProperties;

import javax.management.NotCompliantMBeanException;
import javax.management.StandardMBean;

/**
 * MBean through which the system properties are read and overridden at run time.
 */
public class SystemPropertiesManagement extends StandardMBean
{
	public SystemPropertiesManagement() throws NotCompliantMBeanException
	{
		super(SystemProperties.getInstance(), ISystemProperties.class);
	}
}
