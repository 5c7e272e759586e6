package com.norlabex.common.bpd.base;

/**
 * Definition element <code>SecurityConstraintMapping</code> of the business process model.
 */
public class SecurityConstraintMapping extends Definition
{
	private Object actualConstraint;
	private Object logicalConstraint;

	public Object getActualConstraint()
	{
		return actualConstraint;
	}

	public Object getLogicalConstraint()
	{
		return logicalConstraint;
	}
}
