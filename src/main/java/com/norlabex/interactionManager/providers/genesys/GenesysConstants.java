/*
 * Shared Genesys failure messages, operation codes and "not set" markers. The operation codes
 * number login, logout, ready and not-ready from 0 to 3. The value -1 marks an unset reason code,
 * work mode or additional state.
 */
package com.norlabex.interactionManager.providers.genesys;

/**
 * Genesys related constants.
 * 
 */
public interface GenesysConstants 
{
	public static final String CANNOT_LOG_OUT = "Cannot log out as not logged in.";
	public static final String NO_DNS_WERE_AVAILABLE_FOR_LOGIN = "No DNs were available for login.";
	public static final String ALTERNATE_OPERATION_DESC = "Cannot alternate - need to have more than one interaction with one in the held state";
	public static final String MARK_DONE_FAILURE_REASON = "Failure to call markDone on Genesys interaction API.";
	public static final String BUSY_DN_ERROR = "Attempted to call a DN in a busy state";
	public static final String NO_REASON_FOR_FAILURE = "";
	/**
	 * Key string under which a reason code is looked up.
	 */
	public static final String REASON_CODE_KEY = "REASONCODE";
	
	public static final int OPERATION_LOGIN = 0;
	public static final int OPERATION_LOGOUT = 1;
	public static final int OPERATION_READY = 2;
	public static final int OPERATION_NOTREADY = 3;
	public static final int REASON_CODE_NOT_SET = -1;
	public static final int WORK_MODE_NOT_SET = -1;
	public static final int ADDITIONAL_STATE_NOT_SET = -1;

	public static final String CHAT_CHANNEL_NAME = "chat";
}
