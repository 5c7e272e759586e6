package com.norlabex.common.kdi.processTree;

/**
 * A Assign node in the debugger's process tree.
 */
public class AssignTreeNode extends ExecutableNode {

	private static final long serialVersionUID = 1L;

	public AssignTreeNode(String name, boolean branching) {
		super(name, "Assign", branching);
	}
}
