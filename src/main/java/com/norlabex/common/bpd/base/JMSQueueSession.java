package com.norlabex.common.bpd.base;

/**
 * Script type <code>JMSQueueSession</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class JMSQueueSession
{
	private static final String esClassname = "JMSQueueSession";
	public static final int esIMcreateBrowserHash = "createBrowser".hashCode();
	public static final int esIMcreateQueueHash = "createQueue".hashCode();
	public static final int esIMcreateReceiverHash = "createReceiver".hashCode();
	public static final int esIMcreateSenderHash = "createSender".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
