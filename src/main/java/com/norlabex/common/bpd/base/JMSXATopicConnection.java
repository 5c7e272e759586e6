package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSXATopicConnection</code> of the business process model.
 */
public class JMSXATopicConnection
{
	private static final String esClassname = "JMSXATopicConnection";
	public static final int esIMcreateTopicSessionHash = "createTopicSession".hashCode();
	public static final int esIMcreateXATopicSessionHash = "createXATopicSession".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
