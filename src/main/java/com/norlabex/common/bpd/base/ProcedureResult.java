package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ProcedureResult</code> of the business process model.
 */
public class ProcedureResult extends Definition
{
	private FieldDefinition resultType;

	public FieldDefinition getResultType()
	{
		return resultType;
	}
}
