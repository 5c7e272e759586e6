/*
 * Shared codes for the dialler messages: single-letter field, job, message and status type codes,
 * full return-value codes, and names and values used elsewhere in the provider.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages;

public class AvayaPCConstants {
	
	public static final String FIELD_TYPE_CHARACTER = "C";
	public static final String FIELD_TYPE_NUMERIC = "N";
	public static final String FIELD_TYPE_CURRENCY = "$";
	public static final String FIELD_TYPE_DATE = "D";
	public static final String FIELD_TYPE_TIME = "T";
	public static final String JOB_TYPE_ALL = "A";
	public static final String JOB_TYPE_BLEND = "B";
	public static final String JOB_TYPE_OUTBOUND = "O";
	public static final String JOB_TYPE_INBOUND = "I";
	public static final String JOB_TYPE_MANAGED_DIALING = "M";
	/**
	 * These masks are compared with only the first character of a return value by isErrorMessage
	 * and isStatusMessage.
	 */
	public static final String MSG_CODE_MESSAGE_MASK = "M";
	public static final String MSG_CODE_ERROR_MASK = "E";
	public static final String MSG_CODE_STATUS_MASK = "S";
	public static final String MSG_TYPE_COMMAND = "C";
	public static final String MSG_TYPE_PENDING = "P";
	public static final String MSG_TYPE_DATA = "D";
	public static final String MSG_TYPE_RESPONSE = "R";
	public static final String MSG_TYPE_BUSY = "B";
	public static final String MSG_TYPE_NOTIFICATION = "N";
	public static final String STATUS_TYPE_INACTIVE = "I";
	public static final String STATUS_TYPE_ACTIVE = "A";
	/**
	 * Resolves to "C", the same value as MSG_TYPE_COMMAND.
	 */
	public static final String DEFAULT_OUTBOUND_MSG_TYPE = MSG_TYPE_COMMAND;
	
	/**
	 * These are compared with the whole return value, so "M00001" is a data message and also
	 * starts with the "M" message mask.
	 */
	public static final String MSG_CODE_DATA = "M00001";
	public static final String MSG_CODE_COMPLETE = "M00000";
	public static final String MSG_CODE_PENDING = "S28833";
	
	public static final String OP_MESSAGE = "OP_MESSAGE";
	public static final String WAIT_MESSAGE = "WAIT_MESSSAGE";
	public static final String CALL_TYPE = "CALL_TYPE";
	public static final String NOTIFY_FIELD_NAME = "FIELD_NOTIFY_NAME";
	public static final String NOTIFY_FIELD_DATA = "FIELD_NOTIFY_DATA";
	
	public static final String CLIENT_AGENT_SERVER = "Agent server";
	
	public static final String CALL_NOT_ANSWERED_STATUS = "(NOANSWER)"; 
	
	public static final String DEFAULT_CALLBACK_PHONE_INDEX = "1";

}
