package com.norlabex.common.kdi.processTree;

/**
 * A Fork node in the debugger's process tree.
 */
public class ForkNode extends ExecutableNode {

	private static final long serialVersionUID = 1L;

	public ForkNode(String name, boolean branching) {
		super(name, "Fork", branching);
	}
}
