package com.norlabex.common.kdi.processTree;

/**
 * A End node in the debugger's process tree.
 */
public class EndTreeNode extends ExecutableNode {

	private static final long serialVersionUID = 1L;

	public EndTreeNode(String name, boolean branching) {
		super(name, "End", branching);
	}
}
