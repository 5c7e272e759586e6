package com.norlabex.common.kdi.processTree;

/**
 * A Join node in the debugger's process tree.
 */
public class JoinNode extends ExecutableNode {

	private static final long serialVersionUID = 1L;

	public JoinNode(String name, boolean branching) {
		super(name, "Join", branching);
	}
}
