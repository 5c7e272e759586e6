/*
 * Names the script type GTWClient and fixes int hashes for its dispatch: eight session-status
 * constant names, one static method name and 36 instance method names covering login, work lists
 * and counts, scheduled work, work items, workflow messages, events and session status. All values
 * are set once at class initialisation and never change; the class keeps no other state.
 */
package com.norlabex.common.bpd.base;

/**
 * Script type <code>GTWClient</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class GTWClient
{
	/**
	 * Returned unchanged by getESClassname and spelled the same as the class's simple name.
	 */
	private static final String esClassname = "GTWClient";
	/**
	 * The eight SESSION_STATUS entries are esCF constant names; this class holds only the hashes
	 * of those names, not any status values.
	 */
	public static final int esCFSESSION_STATUS_ACTIVITYHash = "SESSION_STATUS_ACTIVITY".hashCode();
	public static final int esCFSESSION_STATUS_COMPLETEDHash = "SESSION_STATUS_COMPLETED".hashCode();
	public static final int esCFSESSION_STATUS_FORCED_COMPLETEHash = "SESSION_STATUS_FORCED_COMPLETE".hashCode();
	public static final int esCFSESSION_STATUS_INSTANTIATEDHash = "SESSION_STATUS_INSTANTIATED".hashCode();
	public static final int esCFSESSION_STATUS_RUNNINGHash = "SESSION_STATUS_RUNNING".hashCode();
	public static final int esCFSESSION_STATUS_SUSPENDEDHash = "SESSION_STATUS_SUSPENDED".hashCode();
	public static final int esCFSESSION_STATUS_TERMINATEDHash = "SESSION_STATUS_TERMINATED".hashCode();
	public static final int esCFSESSION_STATUS_UNKNOWNHash = "SESSION_STATUS_UNKNOWN".hashCode();
	/**
	 * setProperty is the only esCM entry here, so it alone is listed as a static method; every
	 * name after it is an esIM instance method.
	 */
	public static final int esCMsetPropertyHash = "setProperty".hashCode();
	/**
	 * Like every field here, the value is String.hashCode of the literal computed with int
	 * overflow, so a long name such as this one can come out negative.
	 */
	public static final int esIMallocateWorkByIdIfUnallocatedHash = "allocateWorkByIdIfUnallocated".hashCode();
	public static final int esIMcountWorkForRolesHash = "countWorkForRoles".hashCode();
	public static final int esIMcountWorkHash = "countWork".hashCode();
	public static final int esIMcreateWorkItemHash = "createWorkItem".hashCode();
	public static final int esIMgetLoadedWorkflowsHash = "getLoadedWorkflows".hashCode();
	public static final int esIMgetNextWorkItemForRolesHash = "getNextWorkItemForRoles".hashCode();
	public static final int esIMgetNextWorkflowMessageHash = "getNextWorkflowMessage".hashCode();
	public static final int esIMgetSessionStatusHash = "getSessionStatus".hashCode();
	/**
	 * getWorkListByRolesAndSIDs and getWorkListByRoles share a prefix but are different strings,
	 * so each name maps to its own constant.
	 */
	public static final int esIMgetWorkListByRolesAndSIDsHash = "getWorkListByRolesAndSIDs".hashCode();
	public static final int esIMgetWorkListByRolesHash = "getWorkListByRoles".hashCode();
	public static final int esIMgetWorkListBySIDsHash = "getWorkListBySIDs".hashCode();
	public static final int esIMgetWorkListWithAllRolesAndSIDsHash = "getWorkListWithAllRolesAndSIDs".hashCode();
	public static final int esIMgetWorkListWithAllRolesHash = "getWorkListWithAllRoles".hashCode();
	public static final int esIMgetWorkflowMessageHash = "getWorkflowMessage".hashCode();
	public static final int esIMinstantiateWorkflowHash = "instantiateWorkflow".hashCode();
	public static final int esIMlistEventsWaitingOnHash = "listEventsWaitingOn".hashCode();
	public static final int esIMlistScheduledWorkForRolesHash = "listScheduledWorkForRoles".hashCode();
	public static final int esIMlistScheduledWorkHash = "listScheduledWork".hashCode();
	public static final int esIMlistScheduledWorkWithAllRolesHash = "listScheduledWorkWithAllRoles".hashCode();
	public static final int esIMlistWorkForWorkTypeHash = "listWorkForWorkType".hashCode();
	public static final int esIMlistWorkHash = "listWork".hashCode();
	public static final int esIMlistWorkflowsHash = "listWorkflows".hashCode();
	/**
	 * login and logout hash to the same values as GTSecurity's esCMloginHash and esCMlogoutHash
	 * because the literals match; only the prefix differs, instance here and static there.
	 */
	public static final int esIMloginHash = "login".hashCode();
	public static final int esIMlogoutHash = "logout".hashCode();
	public static final int esIMpostEventHash = "postEvent".hashCode();
	public static final int esIMpreviewWorkflowMessageHash = "previewWorkflowMessage".hashCode();
	public static final int esIMreassignWorkItemHash = "reassignWorkItem".hashCode();
	public static final int esIMrestoreWorkItemHash = "restoreWorkItem".hashCode();
	public static final int esIMretrieveAllocatedMessageHash = "retrieveAllocatedMessage".hashCode();
	public static final int esIMscheduleActivityNowHash = "scheduleActivityNow".hashCode();
	public static final int esIMsearchForSIDsByCQHash = "searchForSIDsByCQ".hashCode();
	public static final int esIMsetRecordingHash = "setRecording".hashCode();
	public static final int esIMsetSessionStatusHash = "setSessionStatus".hashCode();
	public static final int esIMsubmitWorkflowMessageHash = "submitWorkflowMessage".hashCode();
	public static final int esIMtakeWorkForScheduledActivityHash = "takeWorkForScheduledActivity".hashCode();
	/**
	 * A new script method needs its own constant built from its exact name, since any other
	 * spelling of the literal yields an unrelated hash.
	 */
	public static final int esIMtestConnectionHash = "testConnection".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
