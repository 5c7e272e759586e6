package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSQueueBrowser</code> of the business process model.
 */
public class JMSQueueBrowser
{
	private static final String esClassname = "JMSQueueBrowser";
	public static final int esIMcloseHash = "close".hashCode();
	public static final int esIMgetMessageSelectorHash = "getMessageSelector".hashCode();
	public static final int esIMgetMessagesHash = "getMessages".hashCode();
	public static final int esIMgetQueueHash = "getQueue".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
