package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ConditionParameters</code> of the business process model.
 */
public class ConditionParameters extends Definition
{
	private FieldDefinition[] conditionParameters;

	public FieldDefinition[] getConditionParameters()
	{
		return conditionParameters;
	}
}
