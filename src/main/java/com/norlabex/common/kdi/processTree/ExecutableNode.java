package com.norlabex.common.kdi.processTree;

import java.io.Serializable;

/**
 * A node of the navigation shown in the debugger's process tree.
 */
public class ExecutableNode implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final String typeName;

	private final boolean branching;

	public ExecutableNode(String name, String typeName, boolean branching) {
		this.name = name;
		this.typeName = typeName;
		this.branching = branching;
	}

	public String getName() {
		return name;
	}

	/** @return the kind of navigation node. */
	public String getTypeName() {
		return typeName;
	}

	/** @return true when the session is at this node. */
	public boolean isBranching() {
		return branching;
	}

	public String toString() {
		return name + (branching ? " *" : "");
	}
}
