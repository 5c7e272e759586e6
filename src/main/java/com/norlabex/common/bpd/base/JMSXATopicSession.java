package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSXATopicSession</code> of the business process model.
 */
public class JMSXATopicSession
{
	private static final String esClassname = "JMSXATopicSession";
	public static final int esIMgetTopicSessionHash = "getTopicSession".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
