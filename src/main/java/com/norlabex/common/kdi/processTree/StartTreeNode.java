package com.norlabex.common.kdi.processTree;

/**
 * A Start node in the debugger's process tree.
 */
public class StartTreeNode extends ExecutableNode {

	private static final long serialVersionUID = 1L;

	public StartTreeNode(String name, boolean branching) {
		super(name, "Start", branching);
	}
}
