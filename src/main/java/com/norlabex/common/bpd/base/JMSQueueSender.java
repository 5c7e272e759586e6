package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSQueueSender</code> of the business process model.
 */
public class JMSQueueSender
{
	private static final String esClassname = "JMSQueueSender";
	public static final int esIMgetQueueHash = "getQueue".hashCode();
	public static final int esIMsendHash = "send".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
