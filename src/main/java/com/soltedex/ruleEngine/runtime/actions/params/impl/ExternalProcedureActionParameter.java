/*
 * Fixed name and value pair that RuleEngineRuntimeImpl.run builds for each entry of an
 * EXTERNAL_PROCEDURE action's "arguments" array, passed to the procedure in array order.
 */
package com.soltedex.ruleEngine.runtime.actions.params.impl;

import com.soltedex.ruleEngine.runtime.actions.params.IExternalProcedureActionParameter;

public class ExternalProcedureActionParameter implements IExternalProcedureActionParameter
{
	private final String name;
	private final Object value;

	public ExternalProcedureActionParameter(String name, Object value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public Object getValue()
	{
		return value;
	}
}
