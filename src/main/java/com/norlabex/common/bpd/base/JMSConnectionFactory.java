package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSConnectionFactory</code> of the business process model.
 */
public class JMSConnectionFactory
{
	private static final String esClassname = "JMSConnectionFactory";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
