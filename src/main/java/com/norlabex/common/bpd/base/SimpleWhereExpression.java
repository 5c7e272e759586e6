package com.norlabex.common.bpd.base;

/**
 * Definition element <code>SimpleWhereExpression</code> of the business process model.
 */
public class SimpleWhereExpression extends WhereExpression
{
	private String whereClause;

	public String getWhereClause()
	{
		return whereClause;
	}

	public void setWhereClause(String value)
	{
		this.whereClause = value;
	}
}
