package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSQueueConnectionFactory</code> of the business process model.
 */
public class JMSQueueConnectionFactory
{
	private static final String esClassname = "JMSQueueConnectionFactory";
	public static final int esIMcreateQueueConnectionHash = "createQueueConnection".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
