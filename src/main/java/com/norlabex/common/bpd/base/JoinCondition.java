package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JoinCondition</code> of the business process model.
 */
public class JoinCondition extends Definition
{
	private String condition;

	public String getCondition()
	{
		return condition;
	}
}
