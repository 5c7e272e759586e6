package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSMessageEnumeration</code> of the business process model.
 */
public class JMSMessageEnumeration
{
	private static final String esClassname = "JMSMessageEnumeration";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
