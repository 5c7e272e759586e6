/*
 * Holds the names of five reserved workflow fields, each paired with its String hashCode, computed
 * once when the class loads.
 */
package com.norlabex.common.workflow.constants;

/**
 * The fields every workflow object has, with their name hash codes.
 */
public final class ReservedFieldNames {

	public static final String CLIENT_FIELD_NAME = "gtwClientAPI";

	/**
	 * String.hashCode is fixed by the Java specification, so each hash equals that of any equal
	 * string on any JVM.
	 */
	public static final int CLIENT_FIELD_NAME_HASH = CLIENT_FIELD_NAME.hashCode();

	public static final String SESSION_ID_FIELD_NAME = "gtwSessionId";

	public static final int SESSION_ID_FIELD_NAME_HASH = SESSION_ID_FIELD_NAME.hashCode();

	public static final String ERROR_MESSAGE_FIELD_NAME = "gtwErrorMessage";

	public static final int ERROR_MESSAGE_FIELD_NAME_HASH = ERROR_MESSAGE_FIELD_NAME.hashCode();

	public static final String STATUS_FIELD_NAME = "gtwStatus";

	public static final int STATUS_FIELD_NAME_HASH = STATUS_FIELD_NAME.hashCode();

	public static final String WORKFLOW_NAME_FIELD_NAME = "gtwWorkflowName";

	public static final int WORKFLOW_NAME_FIELD_NAME_HASH = WORKFLOW_NAME_FIELD_NAME.hashCode();

	private ReservedFieldNames() {
	}
}
