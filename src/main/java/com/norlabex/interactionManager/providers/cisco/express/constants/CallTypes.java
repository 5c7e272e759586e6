/*
 * Lists call type codes as int constants in a class rather than an interface, so other code
 * reaches them as CallTypes.NAME or through a static import.
 */
package com.norlabex.interactionManager.providers.cisco.express.constants;

public class CallTypes
{
	/**
	 * The codes are not contiguous, so a lookup must match exact values rather than index by
	 * position.
	 */
	public final static int CALLTYPE_INVALID	= 0x00;
	public final static int CALLTYPE_CCX_IN		= 0x01;
	public final static int CALLTYPE_TRANSFER_IN= 0x04;
	public final static int CALLTYPE_OTHER_IN	= 0x06;	
	public final static int CALLTYPE_OUT		= 0x09;
	public final static int CALLTYPE_AGENT_INSIDE	= 0x0a;
	public final static int CALLTYPE_CONSULT	= 0x0c;
	public final static int CALLTYPE_CONFERENCE		= 0x0f;
	public final static int CALLTYPE_PREVIEW		= 0x11;
	public final static int CALLTYPE_RESERVATION	= 0x12;
	public final static int CALLTYPE_ASSIST			= 0x13;
	public final static int CALLTYPE_EMERGENCY		= 0x14;	
	public final static int CALLTYPE_SUPERVISOR_BARGE_IN	= 0x17;	
	public final static int CALLTYPE_SUPERVISOR_INTERCEPT	= 0x18;
}
