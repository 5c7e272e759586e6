package com.norlabex.common.bpd.base;

/**
 * Script type <code>JMSQueue</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class JMSQueue
{
	private static final String esClassname = "JMSQueue";
	public static final int esIMgetQueueNameHash = "getQueueName".hashCode();
	public static final int esIMtoStringHash = "toString".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
