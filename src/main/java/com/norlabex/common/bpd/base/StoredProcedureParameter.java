package com.norlabex.common.bpd.base;

/**
 * Definition element <code>StoredProcedureParameter</code> of the business process model.
 */
public class StoredProcedureParameter extends RemoteParameter
{
	private SQLType parameterType;

	public SQLType getParameterType()
	{
		return parameterType;
	}
}
