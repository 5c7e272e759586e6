package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSTopicConnection</code> of the business process model.
 */
public class JMSTopicConnection
{
	private static final String esClassname = "JMSTopicConnection";
	public static final int esIMcreateTopicSessionHash = "createTopicSession".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
