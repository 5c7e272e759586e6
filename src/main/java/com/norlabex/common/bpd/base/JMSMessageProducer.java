package com.norlabex.common.bpd.base;

/**
 * Script type <code>JMSMessageProducer</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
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
