/*
 * Holds String.hashCode values of eleven method names for text chat data, all esIM constants: id
 * creation and lookup, the workgroup name, four is-checks and three setters.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTTextChatData</code> of the business process model.
 */
public class GTTextChatData
{
	public static final int esIMcreateTextChatIdHash = "createTextChatId".hashCode();
	public static final int esIMgetCustomerTextChatIdHash = "getCustomerTextChatId".hashCode();
	public static final int esIMgetTextChatIdHash = "getTextChatId".hashCode();
	public static final int esIMgetWorkgroupNameHash = "getWorkgroupName".hashCode();
	public static final int esIMisAgentToAgentChatHash = "isAgentToAgentChat".hashCode();
	public static final int esIMisConsultChatHash = "isConsultChat".hashCode();
	public static final int esIMisDroppedByOtherPartyHash = "isDroppedByOtherParty".hashCode();
	public static final int esIMisTransferredChatHash = "isTransferredChat".hashCode();
	public static final int esIMsetAgentToAgentChatHash = "setAgentToAgentChat".hashCode();
	/**
	 * For a name this long the hash sum runs past the int range and wraps under Java's
	 * two's-complement arithmetic, so the stored value may be negative; the sign carries no
	 * meaning.
	 */
	public static final int esIMsetMaximumNumberOfInteractionsReachedHash = "setMaximumNumberOfInteractionsReached".hashCode();
	public static final int esIMsetNameClashSuffixHash = "setNameClashSuffix".hashCode();
}
