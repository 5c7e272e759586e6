package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSMessageConsumer</code> of the business process model.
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
