package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSMessageProducer</code> of the business process model.
 */
public class JMSMessageProducer
{
	private static final String esClassname = "JMSMessageProducer";
	public static final int esIMcloseHash = "close".hashCode();
	public static final int esIMgetDeliveryModeHash = "getDeliveryMode".hashCode();
	public static final int esIMgetDisableMessageIDHash = "getDisableMessageID".hashCode();
	public static final int esIMgetDisableMessageTimestampHash = "getDisableMessageTimestamp".hashCode();
	public static final int esIMgetPriorityHash = "getPriority".hashCode();
	public static final int esIMgetTimeToLiveHash = "getTimeToLive".hashCode();
	public static final int esIMsetDeliveryModeHash = "setDeliveryMode".hashCode();
	public static final int esIMsetDisableMessageIDHash = "setDisableMessageID".hashCode();
	public static final int esIMsetDisableMessageTimestampHash = "setDisableMessageTimestamp".hashCode();
	public static final int esIMsetPriorityHash = "setPriority".hashCode();
	public static final int esIMsetTimeToLiveHash = "setTimeToLive".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
