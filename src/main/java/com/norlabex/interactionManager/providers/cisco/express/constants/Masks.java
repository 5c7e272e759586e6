/*
 * Defines bit flags for four masks (service, call event, agent state and configuration) and four
 * static methods that OR chosen flags into a mask value. Within a group each flag is a single
 * distinct bit, so OR-ing flags never carries into another flag, and a received mask can be tested
 * with &. The groups reuse the same low bits, so a value only has meaning alongside the group it
 * belongs to. For example, AGENT_LOGIN_MASK and CONFIG_AGENT_MASK are both 0x0001.
 */
package com.norlabex.interactionManager.providers.cisco.express.constants;

public class Masks
{
	/*
	* OPEN REQ MASK
	* Specifies which CTI services are being requested by the client.
	*/
	public final static int CTI_SERVICE_CLIENT_EVENTS = 0x0001;
	public final static int CTI_SERVICE_CALL_DATA_UPDATE = 0x0002;
	public final static int CTI_SERVICE_CLIENT_CONTROL		= 0x0004;
	public final static int CTI_SERVICE_ALL_EVENTS 	= 0x0010;
	public final static int CTI_SERVICE_SUPERVISOR = 0x0080;
	public final static int CTI_AGENT_STATE_CONTROL_ONLY = 0x2000;
	/**
	 * 0x00040000 is bit 18, far above the other service flags. getServicesMask leaves it out, and
	 * also leaves out CTI_SERVICE_ALL_EVENTS and CTI_SERVICE_SUPERVISOR.
	 */
	public final static int CTI_SERVICE_CONFIG_EVENTS = 0x00040000;
	

	
	/*
	* CALL EVENT MASK
	* Specifies which call control message the client wants to receive.
	*/
	
	public final static int CALL_DELIVERED_MASK = 0x00000001;
	public final static int CALL_QUEUED_MASK = 0x00000002;
	public final static int CALL_ESTABLISHED_MASK = 0x00000004;
	public final static int CALL_HELD_MASK = 0x00000008;
	public final static int CALL_RETRIEVED_MASK = 0x00000010;
	public final static int CALL_CLEARED_MASK = 0x00000020;
	public final static int CALL_CONNECTION_CLEARED_MASK = 0x00000040;
	public final static int CALL_ORIGINATED_MASK = 0x00000080;
	public final static int CALL_CONFERENCED_MASK = 0x00000100;
	public final static int CALL_TRANSFERRED_MASK = 0x00000200;
	public final static int CALL_DIVERTED_MASK = 0x00000400;
	public final static int CALL_SERVICE_INITIATED_MASK = 0x00000800;
	public final static int BEGIN_CALL_MASK = 0x00002000;
	public final static int END_CALL_MASK = 0x00004000;
	public final static int CALL_DATA_UPDATE_MASK = 0x00008000;
	public final static int CALL_FAILED_MASK = 0x00010000;
	public final static int CALL_DEQUEUED_MASK = 0x00040000;
	public final static int RTP_STARTED_MASK = 0x00100000;
	/**
	 * Bits 0x1000 and 0x20000 have no flag in this group.
	 */
	public final static int RTP_STOPPED_MASK = 0x00200000;

	
	/*
	* AGENT STATE MASK
	* Specifies which agent state control messages the client wants to receive.
	*/
	public final static int AGENT_LOGIN_MASK = 0x0001;
	public final static int AGENT_LOGOUT_MASK =0x0002;
	public final static int AGENT_NOT_READY_MASK = 0x0004;
	public final static int AGENT_AVAILABLE_MASK = 0x0008;
	public final static int AGENT_TALKING_MASK = 0x0010;
	public final static int AGENT_WORK_MASK = 0x0020;
	public final static int AGENT_TALKING_PENDING_WORK_MASK = 0x0040;
	public final static int AGENT_TALKING_PENDING_NOT_READY_MASK = 0x0080;
	public final static int AGENT_RESERVED_MASK = 0x0100;
	
	/*
	* CONFIG EVENTS MASK
	* Specifies which configuration control messages the client wants to receive.
	*/
	public final static int CONFIG_AGENT_MASK = 0x0001;
	public final static int CONFIG_CSQ_MASK = 0x0002;
	public final static int CONFIG_APPLICATION_MASK = 0x0004;
	public final static int CONFIG_DEVICE_MASK = 0x0008;
	
	
	public static int getCallMessageMask()
	{
		// Combines every call flag except the two RTP flags. The twelve lowest bits give 0xFFF,
		// the next three add 0xE000, and the failed and dequeued flags add 0x50000, so the result
		// is 0x0005EFFF.
		return CALL_DELIVERED_MASK |
        CALL_QUEUED_MASK |
        CALL_ESTABLISHED_MASK |
        CALL_HELD_MASK |
        CALL_RETRIEVED_MASK |
        CALL_CLEARED_MASK |
        CALL_CONNECTION_CLEARED_MASK |
        CALL_ORIGINATED_MASK |
        CALL_CONFERENCED_MASK |
        CALL_TRANSFERRED_MASK |
        CALL_DIVERTED_MASK |
        CALL_SERVICE_INITIATED_MASK |
        BEGIN_CALL_MASK |
        END_CALL_MASK |
        CALL_DATA_UPDATE_MASK |
        CALL_FAILED_MASK |
        CALL_DEQUEUED_MASK;

	}
	
	/**
	 * Returns 0x0001 | 0x0002 | 0x0004 | 0x2000 = 0x2007, which covers client events, call data
	 * update, client control and agent state control only.
	 */
	public static int getServicesMask()
	{
		// this mask allows you to set what services you receive
		return CTI_SERVICE_CLIENT_EVENTS | CTI_SERVICE_CALL_DATA_UPDATE | CTI_SERVICE_CLIENT_CONTROL | CTI_AGENT_STATE_CONTROL_ONLY;
	}
	public static int getAgentStateMask()
	{
		// ORs all nine agent state flags, bits 0x0001 through 0x0100, so the result is 0x01FF.
		return AGENT_LOGIN_MASK | AGENT_LOGOUT_MASK | AGENT_NOT_READY_MASK |
       AGENT_AVAILABLE_MASK | AGENT_TALKING_MASK | AGENT_WORK_MASK |
       AGENT_TALKING_PENDING_WORK_MASK | AGENT_TALKING_PENDING_NOT_READY_MASK |
       AGENT_RESERVED_MASK;
	}
	
	public static int getConfigMessageMask()
	{
		// ORs all four config flags, giving 0x000F.
		return CONFIG_AGENT_MASK | CONFIG_CSQ_MASK | CONFIG_APPLICATION_MASK | CONFIG_DEVICE_MASK;
	}
	
}
