/*
 * Describes one running process in the debugger's tree. It holds a display name, process name,
 * type name, a numeric object ID and two flags, all fixed at construction. toString shows the
 * display name with the process name in brackets and adds " *" when branching. For example,
 * display "Order", process "orderFlow" and branching set give "Order (orderFlow) *". The object ID
 * and type name appear only through their getters.
 */
package com.norlabex.common.kdi.processTree;

import java.io.Serializable;

/**
 * A running process in the debugger's process tree.
 */
public class ProcessNode implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String displayName;

	private final String processName;

	private final String typeName;

	/**
	 * Kept as a long and never part of toString.
	 */
	private final long objectId;

	private final boolean callingProcess;

	private final boolean branching;

	public ProcessNode(String displayName, String processName, String typeName, long objectId,
			boolean callingProcess, boolean branching) {
		this.displayName = displayName;
		this.processName = processName;
		this.typeName = typeName;
		this.objectId = objectId;
		this.callingProcess = callingProcess;
		this.branching = branching;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getProcessName() {
		return processName;
	}

	public String getTypeName() {
		return typeName;
	}

	public long getObjectId() {
		return objectId;
	}

	/** @return true for the process whose script is running. */
	public boolean isCallingProcess() {
		return callingProcess;
	}

	public boolean isBranching() {
		return branching;
	}

	public String toString() {
		return displayName + " (" + processName + ")" + (branching ? " *" : "");
	}
}
