package com.norlabex.common.bpd.base;

/**
 * Definition element <code>AssignNode</code> of the business process model.
 */
public class AssignNode extends ExecutableNavigationNode
{
	private AssignElement[] assignElements;
	private int numberAssignElements;

	public AssignElement[] getAssignElements()
	{
		return assignElements;
	}

	public int getNumberAssignElements()
	{
		return numberAssignElements;
	}
}
