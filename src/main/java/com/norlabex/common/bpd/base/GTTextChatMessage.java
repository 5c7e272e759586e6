package com.norlabex.common.bpd.base;

/**
 * Script type <code>GTTextChatMessage</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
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
