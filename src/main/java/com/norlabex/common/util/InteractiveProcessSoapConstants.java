package com.norlabex.common.util;

/**
 * The hash codes of the field names of interactive process objects and their SOAP request and
 * response.
 */
public interface InteractiveProcessSoapConstants {

	int FORMHOLDER_HASH_CODE = "formHolder".hashCode();

	int MESSAGE_ID_HASH_CODE = "messageID".hashCode();

	int PROCESS_HASH_CODE = "process".hashCode();

	int REQUEST_HASH_CODE = "request".hashCode();

	int RESPONSE_HASH_CODE = "response".hashCode();

	int SESSION_ID_HASH_CODE = "sessionID".hashCode();

	int TIMEOUT_HASH_CODE = "timeout".hashCode();

	int WORKFLOW_CLIENT_HASH_CODE = "workflowClient".hashCode();

	int WORKFLOW_MESSAGE_HASH_CODE = "workflowMessage".hashCode();
}
