package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSQueue</code> of the business process model.
 */
public class JMSQueue
{
	private static final String esClassname = "JMSQueue";
	public static final int esIMgetQueueNameHash = "getQueueName".hashCode();
	public static final int esIMtoStringHash = "toString".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
