/*
 * Gives each message name its int type code. Most requests are followed by their confirmation at
 * the next number, and some groups add an event right after, as with 118 to 120 and 121 to 123.
 * The numbering has gaps, such as 22, 52 to 53 and 66 to 77. Code must therefore match exact
 * values and cannot treat the codes as a dense index.
 */
package com.norlabex.interactionManager.providers.cisco.express.constants;

public class MessageTypes
{
	/**
	 * FAILURE_CONF and CONTROL_FAILURE_CONF (35) are separate codes, so a handler matching one
	 * does not see the other.
	 */
	public final static int FAILURE_CONF = 1;
	public final static int FAILURE_EVENT = 2;
	public final static int OPEN_REQ = 3;
	public final static int OPEN_CONF = 4;
	public final static int HEARTBEAT_REQ = 5;
	public final static int HEARTBEAT_CONF = 6;
	public final static int CLOSE_REQ = 7;
	public final static int CLOSE_CONF = 8;
	public final static int CALL_DELIVERED_EVENT = 9;
	public final static int CALL_ESTABLISHED_EVENT = 10;
	public final static int CALL_HELD_EVENT = 11;
	public final static int CALL_RETRIEVED_EVENT = 12;
	public final static int CALL_CLEARED_EVENT = 13;
	public final static int CALL_CONNECTION_CLEARED_EVENT = 14;
	public final static int CALL_ORIGINATED_EVENT = 15;
	public final static int CALL_FAILED_EVENT = 16;
	public final static int CALL_CONFERENCED_EVENT = 17;
	public final static int CALL_TRANSFERRED_EVENT = 18;
	public final static int CALL_DIVERTED_EVENT = 19;
	public final static int CALL_SERVICE_INITIATED_EVENT = 20;
	public final static int CALL_QUEUED_EVENT = 21;
	public final static int BEGIN_CALL_EVENT = 23;
	public final static int END_CALL_EVENT = 24;
	public final static int CALL_DATA_UPDATE_EVENT = 25;
	public final static int SET_CALL_DATA_REQ = 26;
	public final static int SET_CALL_DATA_CONF = 27;
	/**
	 * Codes jump from 27 to 30 here and then to 35, so 28, 29 and 32 to 34 have no name.
	 */
	public final static int AGENT_STATE_EVENT = 30;
	public final static int SYSTEM_EVENT = 31;
	public final static int CONTROL_FAILURE_CONF = 35;
	public final static int QUERY_AGENT_STATE_REQ = 36;
	public final static int QUERY_AGENT_STATE_CONF = 37;
	public final static int SET_AGENT_STATE_REQ = 38;
	public final static int SET_AGENT_STATE_CONF = 39;
	public final static int ALTERNATE_CALL_REQ = 40;
	public final static int ALTERNATE_CALL_CONF = 41;
	public final static int ANSWER_CALL_REQ = 42;
	public final static int ANSWER_CALL_CONF = 43;
	public final static int CLEAR_CALL_REQ = 44;
	public final static int CLEAR_CALL_CONF = 45;
	public final static int CLEAR_CONNECTION_REQ = 46;
	public final static int CLEAR_CONNECTION_CONF = 47;
	public final static int CONFERENCE_CALL_REQ = 48;
	public final static int CONFERENCE_CALL_CONF = 49;
	public final static int CONSULT_CALL_REQ = 50;
	public final static int CONSULT_CALL_CONF = 51;
	public final static int HOLD_CALL_REQ = 54;
	public final static int HOLD_CALL_CONF = 55;
	public final static int MAKE_CALL_REQ = 56;
	public final static int MAKE_CALL_CONF = 57;
	public final static int RECONNECT_CALL_REQ = 60;
	public final static int RECONNECT_CALL_CONF = 61;
	public final static int RETRIEVE_CALL_REQ = 62;
	public final static int RETRIEVE_CALL_CONF = 63;
	public final static int TRANSFER_CALL_REQ = 64;
	public final static int TRANSFER_CALL_CONF = 65;
	public final static int QUERY_DEVICE_INFO_REQ = 78;
	public final static int QUERY_DEVICE_INFO_CONF = 79;
	public final static int SNAPSHOT_CALL_REQ = 82;
	public final static int SNAPSHOT_CALL_CONF = 83;
	public final static int SNAPSHOT_DEVICE_REQ = 84;
	public final static int SNAPSHOT_DEVICE_CONF = 85;
	/**
	 * 86 sits among the request codes rather than with the call events at 9 to 25, so ranges of
	 * codes do not separate events from requests.
	 */
	public final static int CALL_DEQUEUED_EVENT = 86;
	public final static int SEND_DTMF_SIGNAL_REQ = 91;
	public final static int SEND_DTMF_SIGNAL_CONF = 92;
	/**
	 * RTP_STARTED_MASK and RTP_STOPPED_MASK are not part of the value returned by
	 * Masks.getCallMessageMask.
	 */
	public final static int RTP_STARTED_EVENT = 116;
	public final static int RTP_STOPPED_EVENT = 117;
	public final static int SUPERVISOR_ASSIST_REQ = 118;
	public final static int SUPERVISOR_ASSIST_CONF = 119;
	public final static int SUPERVISOR_ASSIST_EVENT = 120;
	public final static int EMERGENCY_CALL_REQ = 121;
	public final static int EMERGENCY_CALL_CONF = 122;
	public final static int EMERGENCY_CALL_EVENT = 123;
	public final static int SUPERVISE_CALL_REQ = 124;
	public final static int SUPERVISE_CALL_CONF = 125;
	/**
	 * 139 and 140 stand apart from the codes after them, which resume at 223.
	 */
	public final static int BAD_CALL_REQ = 139;
	public final static int BAD_CALL_CONF = 140;
	public final static int QUERY_QUEUE_STATISTICS_REQ = 223;
	public final static int QUERY_QUEUE_STATISTICS_CONF = 224;
	public final static int QUERY_SUMMARY_STATISTICS_REQ = 225;
	public final static int QUERY_SUMMARY_STATISTICS_CONF = 226;
	/**
	 * Codes 230 to 238 form an unbroken run of events with no request or confirmation code among
	 * them.
	 */
	public final static int CONFIG_REQUEST_KEY_EVENT = 230;
	public final static int CONFIG_KEY_EVENT = 231;
	public final static int CONFIG_REQUEST_EVENT = 232;
	public final static int CONFIG_BEGIN_EVENT = 233;
	public final static int CONFIG_END_EVENT = 234;
	public final static int CONFIG_APPLICATION_EVENT = 235;
	public final static int CONFIG_CSQ_EVENT = 236;
	public final static int CONFIG_AGENT_EVENT = 237;
	public final static int CONFIG_DEVICE_EVENT = 238;
	public final static int QUERY_AGENT_QUEUE_STATISTICS_REQ = 239;
	public final static int QUERY_AGENT_QUEUE_STATISTICS_CONF = 240;
	/**
	 * Unlike the other trios, the team config event at 243 comes before its confirmation at 244,
	 * so the request-plus-one rule does not hold here.
	 */
	public final static int TEAM_CONFIG_REQ = 242;
	public final static int TEAM_CONFIG_EVENT = 243;
	public final static int TEAM_CONFIG_CONF = 244;
}
