/*
 * Holds the event cause codes as int constants in an interface, so a class that implements it can
 * use the names without qualification.
 */
package com.norlabex.interactionManager.providers.cisco.express.constants;

public interface CallEventCauses
{
	/**
	 * 0xffff is 65535. A cause read into a signed 16-bit short holds -1 for the same bits, and
	 * only equals this constant after masking with 0xffff.
	 */
	public static final int CEC_NONE	= 0xffff;
	public static final int CEC_ALTERNATE	= 0x02;	
	public static final int CEC_BUSY	= 0x03;	
	public static final int CEC_CALL_CANCELLED	= 0x05;	
	public static final int CEC_CALL_FORWARD	= 0x09;	
	public static final int CEC_CALL_NOT_ANSWERED	= 0x0a;	
	public static final int CEC_DEST_NOT_OBTAINABLE	= 0x0d;	
	public static final int CEC_INCOMPATIBLE_DESTINATION	= 0x0f;	
	public static final int CEC_KEY_CONFERENCE	= 0x11;	
	public static final int CEC_NEW_CALL	= 0x16;	
	public static final int CEC_NO_AVAILABLE_AGENTS	= 0x17;	
	public static final int CEC_REDIRECTED	= 0x1c;	
	public static final int CEC_TRANSFER	= 0x20;	
	public static final int CEC_TIME_OUT	= 0x23;	
	public static final int CEC_SUPERVISOR_ASSIST	= 0x2b;
	public static final int CEC_EMERGENCY_CALL		= 0x2c;	
	public static final int CEC_SUPERVISOR_CLEAR	= 0x2d;
	public static final int CEC_SUPERVISOR_MONITOR	= 0x2e;
	public static final int CEC_SUPERVISOR_WHISPER	= 0x2f;
	public static final int CEC_SUPERVISOR_BARGE_IN	= 0x30;	
	public static final int CEC_SUPERVISOR_INTERCEPT	= 0x31;
	public static final int CEC_CALL_PARTY_UPDATE_IND	= 0x32;

	/**
	 * Evaluates to 6 + 1008 = 1014, well above the range of the other codes here.
	 */
	public static final int CECX_DROP_HANDLED_OTHER		= (6 + 0x03f0 );
	}
