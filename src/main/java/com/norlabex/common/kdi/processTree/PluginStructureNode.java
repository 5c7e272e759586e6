/*
 * Describes a plug-in structure in the process tree by object name, instance name, type name and a
 * branching flag, all fixed at construction. toString leads with the instance name, so instance
 * "Main" of object "Form" with branching set prints "Main (Form) *".
 */
package com.norlabex.common.kdi.processTree;

import java.io.Serializable;

/**
 * A plug-in structure in the debugger's process tree.
 */
public class PluginStructureNode implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String objectName;

	private final String instanceName;

	private final String typeName;

	private final boolean branching;

	public PluginStructureNode(String objectName, String instanceName, String typeName, boolean branching) {
		this.objectName = objectName;
		this.instanceName = instanceName;
		this.typeName = typeName;
		this.branching = branching;
	}

	public String getObjectName() {
		return objectName;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public String getTypeName() {
		return typeName;
	}

	public boolean isBranching() {
		return branching;
	}

	public String toString() {
		return instanceName + " (" + objectName + ")" + (branching ? " *" : "");
	}
}
