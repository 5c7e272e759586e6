package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTTextChatInteraction</code> of the business process model.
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
