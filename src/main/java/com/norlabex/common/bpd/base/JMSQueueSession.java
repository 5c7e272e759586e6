package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSQueueSession</code> of the business process model.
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
