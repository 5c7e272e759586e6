package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSXAQueueSession</code> of the business process model.
 */
public class JMSXAQueueSession
{
	private static final String esClassname = "JMSXAQueueSession";
	public static final int esIMgetQueueSessionHash = "getQueueSession".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
