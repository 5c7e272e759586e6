package com.norlabex.common.bpd.base;

/**
 * Script type <code>JMSTopicPublisher</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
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
