package com.norlabex.common.bpd.base;

/**
 * Script type <code>JMSQueueSender</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class JMSQueueSender
{
	private static final String esClassname = "JMSQueueSender";
	public static final int esIMgetQueueHash = "getQueue".hashCode();
	public static final int esIMsendHash = "send".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
