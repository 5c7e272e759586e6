/*
 * Collects the script-facing names of the interaction manager as String.hashCode values, and
 * getESClassname returns the name scripts use for it. Every hash here is either a constant (esCF)
 * or a static method (esCM), and the type declares no instance-field or instance-method hashes.
 * All values are fixed when the class is initialised and are not compile-time constants, so they
 * cannot be used as switch case labels.
 */
package com.norlabex.common.bpd.base;

/**
 * Script type <code>GTInteractionManager</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class GTInteractionManager
{
	/**
	 * The script name is held privately and can only be read through getESClassname below.
	 */
	private static final String esClassname = "GTInteractionManager";
	/**
	 * The constant names fall into groups by prefix or suffix, such as CAPABILITY_*, *_UPDATED and
	 * TELEPHONY_*; the grouping exists only in the names, since all the hashes sit in one flat
	 * set.
	 */
	public static final int esCFAUTO_INHash = "AUTO_IN".hashCode();
	public static final int esCFCALL_ID_UPDATEDHash = "CALL_ID_UPDATED".hashCode();
	public static final int esCFCAMPAIGNHash = "CAMPAIGN".hashCode();
	/**
	 * Long names overflow the int arithmetic inside String.hashCode and wrap around, so such
	 * hashes can be negative; the wrap is defined by the language and repeatable, so equal names
	 * still give equal values.
	 */
	public static final int esCFCAPABILITY_CHAT_COLLAB_WITH_TEAMHash = "CAPABILITY_CHAT_COLLAB_WITH_TEAM".hashCode();
	public static final int esCFCAPABILITY_TELEPHONY_CALL_ALTERNATEHash = "CAPABILITY_TELEPHONY_CALL_ALTERNATE".hashCode();
	public static final int esCFCAPABILITY_TELEPHONY_CALL_CONFERENCE_BLINDHash = "CAPABILITY_TELEPHONY_CALL_CONFERENCE_BLIND".hashCode();
	public static final int esCFCAPABILITY_TELEPHONY_CALL_CONFERENCE_CONSULTHash = "CAPABILITY_TELEPHONY_CALL_CONFERENCE_CONSULT".hashCode();
	public static final int esCFCAPABILITY_TELEPHONY_CALL_HOLDHash = "CAPABILITY_TELEPHONY_CALL_HOLD".hashCode();
	public static final int esCFCAPABILITY_TELEPHONY_CALL_MAKEHash = "CAPABILITY_TELEPHONY_CALL_MAKE".hashCode();
	public static final int esCFCAPABILITY_TELEPHONY_CALL_REJECT_ALERTINGHash = "CAPABILITY_TELEPHONY_CALL_REJECT_ALERTING".hashCode();
	public static final int esCFCAPABILITY_TELEPHONY_CALL_TRANSFER_BLINDHash = "CAPABILITY_TELEPHONY_CALL_TRANSFER_BLIND".hashCode();
	public static final int esCFCAPABILITY_TELEPHONY_CALL_TRANSFER_CONSULTHash = "CAPABILITY_TELEPHONY_CALL_TRANSFER_CONSULT".hashCode();
	public static final int esCFCAPABILITY_TELEPHONY_SUPPORTS_RONAHash = "CAPABILITY_TELEPHONY_SUPPORTS_RONA".hashCode();
	public static final int esCFCLI_UPDATEDHash = "CLI_UPDATED".hashCode();
	public static final int esCFCOBROWSEHash = "COBROWSE".hashCode();
	public static final int esCFDIALLERHash = "DIALLER".hashCode();
	public static final int esCFDNIS_UPDATEDHash = "DNIS_UPDATED".hashCode();
	public static final int esCFEMAILHash = "EMAIL".hashCode();
	public static final int esCFMANUAL_INHash = "MANUAL_IN".hashCode();
	public static final int esCFNONEHash = "NONE".hashCode();
	/**
	 * Short names give small positive hashes: "SMS" is 83*31*31 + 77*31 + 83 = 82233.
	 */
	public static final int esCFSMSHash = "SMS".hashCode();
	public static final int esCFTELEPHONYHash = "TELEPHONY".hashCode();
	public static final int esCFTELEPHONY_PASSWORDHash = "TELEPHONY_PASSWORD".hashCode();
	public static final int esCFTELEPHONY_PLACEHash = "TELEPHONY_PLACE".hashCode();
	public static final int esCFTELEPHONY_QUEUEHash = "TELEPHONY_QUEUE".hashCode();
	public static final int esCFTELEPHONY_USERNAMEHash = "TELEPHONY_USERNAME".hashCode();
	public static final int esCFTELEPHONY_WORKMODEHash = "TELEPHONY_WORKMODE".hashCode();
	public static final int esCFTEXTCHATHash = "TEXTCHAT".hashCode();
	public static final int esCMactivateHash = "activate".hashCode();
	public static final int esCMalternateHash = "alternate".hashCode();
	public static final int esCMcancelSetPendingUnavailableHash = "cancelSetPendingUnavailable".hashCode();
	public static final int esCMconfigureChannelPollingHash = "configureChannelPolling".hashCode();
	public static final int esCMconfigureWorkflowTargetsHash = "configureWorkflowTargets".hashCode();
	public static final int esCMconnectHash = "connect".hashCode();
	public static final int esCMcreateInteractionHash = "createInteraction".hashCode();
	public static final int esCMdisconnectHash = "disconnect".hashCode();
	public static final int esCMexecuteHash = "execute".hashCode();
	public static final int esCMgetAgentsToMonitorHash = "getAgentsToMonitor".hashCode();
	public static final int esCMgetConfiguredChannelsHash = "getConfiguredChannels".hashCode();
	public static final int esCMgetTextChatTranscriptByIdHash = "getTextChatTranscriptById".hashCode();
	public static final int esCMhasCapabilityHash = "hasCapability".hashCode();
	public static final int esCMisAvailableHash = "isAvailable".hashCode();
	public static final int esCMisOutOfServiceHash = "isOutOfService".hashCode();
	public static final int esCMloginHash = "login".hashCode();
	public static final int esCMlogoutHash = "logout".hashCode();
	/**
	 * These four names differ only in Get or Set, Agent or AgentGroup, and Group or IChannel; each
	 * name is hashed whole, so near-identical names still need their own constants.
	 */
	public static final int esCMsendGetAgentGroupToIChannelAssignmentRequestHash = "sendGetAgentGroupToIChannelAssignmentRequest".hashCode();
	public static final int esCMsendGetAgentToGroupAssignmentRequestHash = "sendGetAgentToGroupAssignmentRequest".hashCode();
	public static final int esCMsendSetAgentGroupToIChannelAssignmentRequestHash = "sendSetAgentGroupToIChannelAssignmentRequest".hashCode();
	public static final int esCMsendSetAgentToGroupAssignmentRequestHash = "sendSetAgentToGroupAssignmentRequest".hashCode();
	/**
	 * setAvailable, setPendingAvailable, setPendingUnavailable, setUnavailable and
	 * cancelSetPendingUnavailable are separate names with separate hashes; none is derived from
	 * another.
	 */
	public static final int esCMsetAvailableHash = "setAvailable".hashCode();
	public static final int esCMsetIChannelStatusHash = "setIChannelStatus".hashCode();
	public static final int esCMsetPendingAvailableHash = "setPendingAvailable".hashCode();
	public static final int esCMsetPendingUnavailableHash = "setPendingUnavailable".hashCode();
	public static final int esCMsetUnavailableHash = "setUnavailable".hashCode();
	public static final int esCMstartCoBrowseHash = "startCoBrowse".hashCode();
	public static final int esCMstartMonitoringHash = "startMonitoring".hashCode();
	public static final int esCMstartSessionMonitoringHash = "startSessionMonitoring".hashCode();
	public static final int esCMstopSessionMonitoringHash = "stopSessionMonitoring".hashCode();
	public static final int esCMswingInHash = "swingIn".hashCode();
	public static final int esCMswingOutHash = "swingOut".hashCode();
	public static final int esCMwakeUpPollingThreadHash = "wakeUpPollingThread".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		// This returns the private name field, the only member that is not a hash; unlike the
		// hashes, it is a compile-time constant string.
		return esClassname;
	}
}
