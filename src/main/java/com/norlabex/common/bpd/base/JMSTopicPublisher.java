package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSTopicPublisher</code> of the business process model.
 */
public class JMSTopicPublisher
{
	private static final String esClassname = "JMSTopicPublisher";
	public static final int esIMgetTopicHash = "getTopic".hashCode();
	public static final int esIMpublishHash = "publish".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
