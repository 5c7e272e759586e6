package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSXAQueueConnection</code> of the business process model.
 */
public class JMSXAQueueConnection
{
	private static final String esClassname = "JMSXAQueueConnection";
	public static final int esIMcreateQueueSessionHash = "createQueueSession".hashCode();
	public static final int esIMcreateXAQueueSessionHash = "createXAQueueSession".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
