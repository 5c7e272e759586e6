package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSXATopicConnectionFactory</code> of the business process model.
 */
public class JMSXATopicConnectionFactory
{
	private static final String esClassname = "JMSXATopicConnectionFactory";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
