/*
 * Holds the keys of additional login parameters for the telephony, chat, dialler, ACD and workflow
 * channels; getAdditionalParameter is called with these values. Several values differ from their
 * constant names: PRIMARY_DIALLER_HOSTNAME is "PRIMARY_DIALLR_HOST" and IS_PINNED_LINE is
 * "IS_PINED_LINE". Lookups must therefore go through the constants rather than retyped names.
 */
package com.norlabex.interactionManager.init;

/**
 * Names of the additional login parameters (see getAdditionalParameter).
 */
public interface AdditionalParameters {

	public static final String NAME_VALUE_PAIR_DELIMITER = "=";
	public static final String USERNAME = "USERNAME";
	public static final String PASSWORD = "PASSWORD";

	
	public static final String TELEPHONY_USERNAME = "TELEPHONY_USERNAME";
	public static final String TELEPHONY_PASSWORD = "TELEPHONY_PASSWORD";

	
	public static final String CHAT_USERNAME = "CHAT_USERNAME";
	public static final String CHAT_PASSWORD = "CHAT_PASSWORD";
	public static final String CHAT_NICKNAME = "CHAT_NICKNAME";
	
	public static final String DIALLER_USERNAME = "DIALLER_USERNAME";
	public static final String DIALLER_PASSWORD = "DIALLER_PASSWORD";	
	
	public static final String PRIMARY_CHAT_HOSTNAME = "PRIMARY_CHAT_HOST";
	public static final String IS_CHAT_SERVER_LOCAL = "IS_CHAT_SERVER_LOCAL";
	public static final String CHAT_PROXY_URL = "CHAT_PROXY_URL";
	public static final String CHAT_PROXY_SERVER = "CHAT_PROXY_SERVER";
	public static final String CHAT_SERVER_PORT = "CHAT_SERVER_PORT";
	public static final String CHAT_SERVER_URL = "CHAT_SERVER_URL";
	public static final String BACKUP_CHAT_HOSTNAME = "BACKUP_CHAT_HOST";
	public static final String PRIMARY_CHAT_PORT = "PRIMARY_CHAT_PORT";
	public static final String BACKUP_CHAT_PORT = "BACKUP_CHAT_PORT";
	public static final String TEXT_CHAT_WORKGROUPS = "TEXT_CHAT_WORKGROUPS";
    /**
     * Unlike most of the other chat keys, the chat transcript values have no CHAT_ prefix.
     */
    public static final String CHAT_TRANSCRIPT_USERNAME = "TRANSCRIPT_USERNAME";
    public static final String CHAT_TRANSCRIPT_PASSWORD = "TRANSCRIPT_PASSWORD";
    public static final String CHAT_TRANSCRIPT_WORKGROUP = "TRANSCRIPT_WORKGROUP";	
	
	/**
	 * The dialler host and port values spell the channel as DIALLR.
	 */
	public static final String PRIMARY_DIALLER_HOSTNAME = "PRIMARY_DIALLR_HOST";
	public static final String BACKUP_DIALLER_HOSTNAME = "BACKUP_DIALLR_HOST";
	
	public static final String PRIMARY_DIALLER_PORT = "PRIMARY_DIALLR_PORT";
	public static final String BACKUP_DIALLER_PORT = "BACKUP_DIALLR_PORT";
	
	public static final String DIALLER_CAMPAIGN = "DIALLER_CAMPAIGN";
	public static final String DIALLER_AGENT_HEADSET_ID = "AGENT_HEADSET_ID";
	
	public static final String IS_PINNED_LINE = "IS_PINED_LINE";
	public static final String IS_NATIVE_SSL = "IS_NATIVE_SSL";
	public static final String DIALLER_DATE_FORMAT = "DIALLER_DATE_FORMAT";
	public static final String DIALLER_TIME_FORMAT = "DIALLER_TIME_FORMAT";
	public static final String DIALLER_TRANSFER_TYPE = "DIALLR_TRANSFER_TYPE";
	public static final String DIALLER_CAMPAIGN_CODE_FIELD_NAME = "CAMPAIGN_CDE_FLD_NME";

	public static final String SHOULD_LOGON_ACD = "SHOULD_LOGON_ACD";
	public static final String ACD_EXTENSION = "ACD_EXTENSION";
	public static final String ACD_PBX_ID = "ACD_PBX_ID";
	public static final String AGENT_WORK_MODE = "AGENT_WORK_MODE";
	public static final String CAMPAIGN_ASSIGNMENT = "CAMPAIGN_ASSIGNMENT";

    /**
     * Read by determineIfQueueingIsEnabled, which enables queueing only for the exact value
     * "true".
     */
    public static final String IS_QUEUEING_ENABLED = "IS_QUEUEING_ENABLED";
    public static final String WORKFLOW_LOGIN_QUEUES = "LOGIN_QUEUES";
    /**
     * Parsed with Integer.parseInt by determineNumericWorkTypeId. A missing or non-numeric value,
     * while queueing is enabled, makes register post login failure events.
     */
    public static final String WORK_TYPE_NUMERIC_ID = "WORK_TYPE_NUMERIC_ID";
    public static final String CHAT_SUPERVISOR = "CHAT_SUPERVISOR";

}
