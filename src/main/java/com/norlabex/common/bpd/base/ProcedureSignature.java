/*
 * Groups a procedure's parameter list with its result, which holds the result field definition;
 * both are only read here.
 */
package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.interfaces.IProcedureSignature;

/**
 * Definition element <code>ProcedureSignature</code> of the business process model.
 */
public class ProcedureSignature extends Definition implements IProcedureSignature
{
	private ParameterList parameterList;
	private ProcedureResult result;

	public ParameterList getParameterList()
	{
		return parameterList;
	}

	public ProcedureResult getResult()
	{
		return result;
	}
}
