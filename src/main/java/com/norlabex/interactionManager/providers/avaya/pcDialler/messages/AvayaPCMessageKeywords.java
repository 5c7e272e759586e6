/*
 * Keyword strings that occupy the first, 20-byte header field of dialler messages. A keyword given
 * to the AbstractAvayaPCMessage constructor or setKeyword is written there by marshal, and
 * extractMessageName and unmarshalHeader read it back trimmed, so the result can be compared with
 * these values directly. The constants before UNIT_END_EVENT have no suffix in their names, and
 * those from UNIT_END_EVENT on end in _EVENT.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages;

public class AvayaPCMessageKeywords {
	
	/**
	 * Every value must fit the 20-byte keyword field, because addHeaderField pads and never
	 * truncates; the longest, SET_NOTIFY_KEY_FIELD and HEADSET_CONN_BROKEN_EVENT, are exactly 20
	 * characters, so a new keyword longer than that makes marshal throw
	 * NegativeArraySizeException.
	 */
	public static final String LOGON = "AGTLogon";
	public static final String SET_PASSWORD = "AGTSetPassword";
	public static final String LOG_OFF = "AGTLogoff";
	public static final String LOGON_ACD = "AGTLogonAcd";
	public static final String LOG_OFF_ACD = "AGTLogoffAcd";
	public static final String SET_UNIT = "AGTSetUnit";
	public static final String AVAIL_WORK = "AGTAvailWork";
	public static final String CANCEL_SEARCH = "AGTCancelSearch";
	public static final String NO_FURTHER_WORK = "AGTNoFurtherWork";
	public static final String LIST_KEYS = "AGTListKeys";
	public static final String SET_WORK_CLASS = "AGTSetWorkClass";
	public static final String LIST_CALL_FIELDS = "AGTListCallFields";
	public static final String LIST_DATA_FIELDS = "AGTListDataFields";
	public static final String LIST_CALLBACK_FMT = "AGTListCallbackFmt";
	public static final String LIST_JOBS = "AGTListJobs";
	public static final String LIST_UNITS = "AGTListUnits";
	public static final String LIST_CALL_LISTS = "AGTListCallLists";
	public static final String LIST_STATE = "AGTListState";
	public static final String FIND_FIRST_RECORD = "AGTFindFirstRecord";
	public static final String FIND_NEXT_RECORD = "AGTFindNextRecord";
	public static final String SET_CALLBACK = "AGTSetCallback";
	public static final String UPDATE_FIELD = "AGTUpdateField";
	public static final String SET_DATA_FIELD = "AGTSetDataField";
	public static final String DUMP_DATA = "AGTDumpData";
	public static final String CLEAR_DATASET = "AGTClearDataSet";
	public static final String DO_NOT_CALL = "AGTDoNotCall";
	public static final String SET_NOTIFY_KEY_FIELD = "AGTSetNotifyKeyField";
	public static final String FINISHED_ITEM = "AGTFinishedItem";
	public static final String SEND_MESSAGE = "AGTSendMessage";
	public static final String READY_NEXT_ITEM = "AGTReadyNextItem";
	public static final String ATTACH_JOB = "AGTAttachJob";
	public static final String DETATCH_JOB = "AGTDetachJob";
	public static final String TRANSFER_CALL = "AGTTransferCall";
	public static final String HOLD_CALL = "AGTHoldCall";
	public static final String DIAL_DIGIT = "AGTDialDigit";
	public static final String UNHOLD_CALL = "AGTUnholdCall";
	public static final String HANGUP_CALL = "AGTHangupCall";
	public static final String ECHO_ON = "AGTEchoOn";
	public static final String ECHO_OFF = "AGTEchoOff";
	public static final String ADJUST_HEADSET = "AGTAdjustHeadset";
	public static final String RESERVE_HEADSET = "AGTReserveHeadset";
	public static final String CONN_HEADSET = "AGTConnHeadset";
	public static final String DISCONN_HEADSET = "AGTDisconnHeadset";
	public static final String FREE_HEADSET = "AGTFreeHeadset";
	public static final String LOG_IO_START = "AGTLogIoStart";
	public static final String LOG_IO_STOP = "AGTLogIoStop";
	public static final String MO_FLASH_BLIND = "AGTMoFlashBlind";
	public static final String MO_FLASH_SUPV = "AGTMoFlashSupv";
	public static final String MANAGED_CALL = "AGTManagedCall";
	public static final String RELEASE_LINE = "AGTReleaseLine";
	public static final String HOOK_FLASH_LINE = "AGTHookflashLine";
	public static final String MANUAL_CALL = "AGTManualCall";
	public static final String GET_HEADSET_VOLUME = "AGTGetHeadsetVol";
	public static final String READ_FIELD = "AGTReadField";
	/**
	 * From here to the end every constant name ends in _EVENT; equals on messages compares
	 * keywords with String.equals, so spelling and case must match byte for byte.
	 */
	public static final String UNIT_END_EVENT = "AGTUnitEnd";
	public static final String JOB_END_EVENT = "AGTJobEnd";
	public static final String AOR_NOTIFY_EVENT = "AGTAORNotify";
	public static final String CALL_NOTIFY_EVENT = "AGTCallNotify";
	public static final String SYSTEM_ERROR_EVENT = "AGTSystemError";
	public static final String HEADSET_CONN_BROKEN_EVENT = "AGTHeadsetConnBroken";
	public static final String JOB_TRANS_REQUEST_EVENT = "AGTJobTransRequest";
	public static final String JOB_TRANS_LINK_EVENT = "AGTJobTransLink";
	public static final String AUTO_RELEASE_LINE_EVENT = "AGTAutoReleaseLine";
	public static final String MAN_CALL_ANSWERED_EVENT = "AGTManCallAnswered";
	public static final String XFER_CUST_HANGUP_EVENT = "AGTXferCustHangup";
	public static final String IICB_ONLINE_EVENT = "AGTIicbOnline";
	public static final String IICB_OFFLINE_EVENT = "AGTIicbOffline";
	public static final String IICB_ABORT_EVENT = "AGTIicbAbort";
	public static final String IICB_FE_NOTIFY_EVENT = "AGTIicbFeNotif";
	public static final String PREVIEW_RECORD_EVENT = "AGTPreviewRecord";
	public static final String RECEIVE_MESSAGE_EVENT = "AGTReceiveMessage";
	public static final String XFER_TRUNK_HANGUP_EVENT = "AGTXferTrunkHangup";
	/**
	 * Written in capitals after the prefix, unlike the other values, which matters because keyword
	 * comparisons in equals are case-sensitive.
	 */
	public static final String START_EVENT = "AGTSTART";
	
}
