package com.norlabex.common.bpd.base;

/**
 * Script type <code>GTWorkItemInteraction</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class GTWorkItemInteraction
{
	private static final String esClassname = "GTWorkItemInteraction";
	public static final int esIFworkItemContentHash = "workItemContent".hashCode();
	public static final int esIFworkflowMessageHash = "workflowMessage".hashCode();
	public static final int esIMacceptHash = "accept".hashCode();
	public static final int esIMgetQueueNameHash = "getQueueName".hashCode();
	public static final int esIMpendHash = "pend".hashCode();
	public static final int esIMreassignHash = "reassign".hashCode();
	public static final int esIMremoveHash = "remove".hashCode();
	public static final int esIMrescheduleHash = "reschedule".hashCode();
	public static final int esIMrestoreHash = "restore".hashCode();
	public static final int esIMsendHash = "send".hashCode();
	public static final int esIMsetQueueNameHash = "setQueueName".hashCode();
	public static final int esIMsetWorkItemContentHash = "setWorkItemContent".hashCode();
	public static final int esIMsubmitHash = "submit".hashCode();
	public static final int esIMsuspendHash = "suspend".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
