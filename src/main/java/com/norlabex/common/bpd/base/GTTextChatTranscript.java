package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTTextChatTranscript</code> of the business process model.
 */
public class GTTextChatTranscript
{
	private static final String esClassname = "GTTextChatTranscript";
	public static final int esIMgetMessagesHash = "getMessages".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
