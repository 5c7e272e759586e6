package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSTopicSession</code> of the business process model.
 */
public class JMSTopicSession
{
	private static final String esClassname = "JMSTopicSession";
	public static final int esIMcreateDurableSubscriberHash = "createDurableSubscriber".hashCode();
	public static final int esIMcreatePublisherHash = "createPublisher".hashCode();
	public static final int esIMcreateSubscriberHash = "createSubscriber".hashCode();
	public static final int esIMcreateTopicHash = "createTopic".hashCode();
	public static final int esIMunsubscribeHash = "unsubscribe".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
