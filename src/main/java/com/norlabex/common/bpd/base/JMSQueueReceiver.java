package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSQueueReceiver</code> of the business process model.
 */
public class JMSQueueReceiver
{
	private static final String esClassname = "JMSQueueReceiver";
	public static final int esIMgetQueueHash = "getQueue".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
