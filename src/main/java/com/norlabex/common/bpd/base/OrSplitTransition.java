package com.norlabex.common.bpd.base;

/**
 * Definition element <code>OrSplitTransition</code> of the business process model.
 */
public class OrSplitTransition extends Transition
{
	private Transition elseBranch;

	public Transition getElseBranch()
	{
		return elseBranch;
	}
}
