package com.norlabex.common.bpd.base;

/**
 * Definition element <code>AuthorisationCondition</code> of the business process model.
 */
public class AuthorisationCondition extends SecurityConstraint
{
	private SecurityConstraint[] operands;
	private int operator;

	public SecurityConstraint getOperand(int index)
	{
		return operands[index];
	}

	public int getOperator()
	{
		return operator;
	}
}
