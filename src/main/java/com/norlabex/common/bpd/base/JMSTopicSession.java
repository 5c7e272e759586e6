package com.norlabex.common.bpd.base;

/**
 * Script type <code>JMSTopicSession</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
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
