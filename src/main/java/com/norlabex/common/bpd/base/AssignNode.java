package com.norlabex.common.bpd.base;

/**
 * Definition element <code>AssignNode</code> of the business process model.
 */
public class AssignNode extends ExecutableNavigationNode
{
	private AssignElement[] assignElements;

	public AssignElement[] getAssignElements()
	{
		return assignElements;
	}

	public int getNumberAssignElements()
	{
		return assignElements == null ? 0 : assignElements.length;
	}
}
