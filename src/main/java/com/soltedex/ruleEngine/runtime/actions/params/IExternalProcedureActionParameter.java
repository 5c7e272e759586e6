package com.soltedex.ruleEngine.runtime.actions.params;

/**
 * A named value passed to or returned from an external procedure.
 */
public interface IExternalProcedureActionParameter
{
	public String getName();

	public Object getValue();
}
