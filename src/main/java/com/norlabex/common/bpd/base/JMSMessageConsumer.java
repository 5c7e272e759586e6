package com.norlabex.common.bpd.base;

/**
 * Script type <code>JMSMessageConsumer</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class JMSMessageConsumer
{
	private static final String esClassname = "JMSMessageConsumer";
	public static final int esIMcloseHash = "close".hashCode();
	public static final int esIMgetMessageSelectorHash = "getMessageSelector".hashCode();
	public static final int esIMreceiveHash = "receive".hashCode();
	public static final int esIMreceiveNoWaitHash = "receiveNoWait".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
