package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSQueueConnection</code> of the business process model.
 */
public class JMSQueueConnection
{
	private static final String esClassname = "JMSQueueConnection";
	public static final int esIMcreateQueueSessionHash = "createQueueSession".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
