package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ProcedureResult</code> of the business process model.
 */
public class ProcedureResult extends Definition
{
	private String resultType;

	public String getResultType()
	{
		return resultType;
	}
}
