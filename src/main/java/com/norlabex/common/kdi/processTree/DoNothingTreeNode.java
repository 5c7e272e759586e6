package com.norlabex.common.kdi.processTree;

/**
 * A DoNothing node in the debugger's process tree.
 */
public class DoNothingTreeNode extends ExecutableNode {

	private static final long serialVersionUID = 1L;

	public DoNothingTreeNode(String name, boolean branching) {
		super(name, "DoNothing", branching);
	}
}
