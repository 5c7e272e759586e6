package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSXAQueueConnectionFactory</code> of the business process model.
 */
public class JMSXAQueueConnectionFactory
{
	private static final String esClassname = "JMSXAQueueConnectionFactory";
	public static final int esIMcreateXAQueueConnectionHash = "createXAQueueConnection".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
