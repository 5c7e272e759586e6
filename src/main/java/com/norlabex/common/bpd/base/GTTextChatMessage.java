package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTTextChatMessage</code> of the business process model.
 */
public class GTTextChatMessage
{
	private static final String esClassname = "GTTextChatMessage";
	public static final int esIMgetSenderHash = "getSender".hashCode();
	public static final int esIMgetSenderTypeHash = "getSenderType".hashCode();
	public static final int esIMgetTextHash = "getText".hashCode();
	public static final int esIMgetTimestampHash = "getTimestamp".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
