package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSTopicConnectionFactory</code> of the business process model.
 */
public class JMSTopicConnectionFactory
{
	private static final String esClassname = "JMSTopicConnectionFactory";
	public static final int esIMcreateTopicConnectionHash = "createTopicConnection".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
