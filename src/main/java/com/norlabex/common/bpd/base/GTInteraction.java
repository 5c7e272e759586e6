/*
 * Lists the hashes of the instance-method names the interaction type exposes to scripts; unlike
 * most types here, it declares no script name and no static-method, field or constant hashes.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTInteraction</code> of the business process model.
 */
public class GTInteraction
{
	public static final int esIManswerHash = "answer".hashCode();
	public static final int esIMconsultConferenceExecuteHash = "consultConferenceExecute".hashCode();
	public static final int esIMconsultConferenceStartHash = "consultConferenceStart".hashCode();
	public static final int esIMconsultTransferExecuteHash = "consultTransferExecute".hashCode();
	public static final int esIMconsultTransferStartHash = "consultTransferStart".hashCode();
	public static final int esIMdropConnectionHash = "dropConnection".hashCode();
	/**
	 * This is only the hash of the word equals as a script method name; it has no effect on Java's
	 * Object.equals for this class.
	 */
	public static final int esIMequalsHash = "equals".hashCode();
	/**
	 * The name "execute" is also hashed as a static method in GTInteractionManager; both fields
	 * hold the same value, so only the group a caller checks tells them apart.
	 */
	public static final int esIMexecuteHash = "execute".hashCode();
	public static final int esIMgetPropertyHash = "getProperty".hashCode();
	public static final int esIMgetUserDataHash = "getUserData".hashCode();
	public static final int esIMgetWorkItemReferenceHash = "getWorkItemReference".hashCode();
	public static final int esIMmakeConnectionHash = "makeConnection".hashCode();
	public static final int esIMmarkWorkDoneHash = "markWorkDone".hashCode();
	public static final int esIMsetUserDataHash = "setUserData".hashCode();
	public static final int esIMsetWorkItemReferenceHash = "setWorkItemReference".hashCode();
	public static final int esIMsingleStepConferenceHash = "singleStepConference".hashCode();
	public static final int esIMsingleStepTransferHash = "singleStepTransfer".hashCode();
}
