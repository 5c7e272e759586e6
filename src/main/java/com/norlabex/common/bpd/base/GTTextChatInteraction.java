package com.norlabex.common.bpd.base;

/**
 * Script type <code>GTTextChatInteraction</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class GTTextChatInteraction
{
	private static final String esClassname = "GTTextChatInteraction";
	public static final int esIMbargeInHash = "bargeIn".hashCode();
	public static final int esIMcomposingHash = "composing".hashCode();
	public static final int esIMescalateToCobrowseHash = "escalateToCobrowse".hashCode();
	public static final int esIMgetTextChatDataHash = "getTextChatData".hashCode();
	public static final int esIMgetTranscriptHash = "getTranscript".hashCode();
	public static final int esIMgetWorkItemIdHash = "getWorkItemId".hashCode();
	public static final int esIMsendDropMessageHash = "sendDropMessage".hashCode();
	public static final int esIMsendMessageHash = "sendMessage".hashCode();
	public static final int esIMupdateIChannelToAgentGroupAssignmentHash = "updateIChannelToAgentGroupAssignment".hashCode();
	public static final int esIMwhisperHash = "whisper".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
