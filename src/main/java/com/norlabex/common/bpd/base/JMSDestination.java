package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSDestination</code> of the business process model.
 */
public class JMSDestination
{
	private static final String esClassname = "JMSDestination";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
