package com.norlabex.common.bpd.base;

/**
 * Script type <code>JMSQueueReceiver</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class JMSQueueReceiver
{
	private static final String esClassname = "JMSQueueReceiver";
	public static final int esIMgetQueueHash = "getQueue".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
