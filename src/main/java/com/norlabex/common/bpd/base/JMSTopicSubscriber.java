package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSTopicSubscriber</code> of the business process model.
 */
public class JMSTopicSubscriber
{
	private static final String esClassname = "JMSTopicSubscriber";
	public static final int esIMgetNoLocalHash = "getNoLocal".hashCode();
	public static final int esIMgetTopicHash = "getTopic".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
