package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ProcedureReference</code> of the business process model.
 */
public class ProcedureReference extends ReferenceByScope
{
	private Procedure procedure;

	public Procedure getProcedure()
	{
		return procedure;
	}
}
