package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RuleBookField</code> of the business process model.
 */
public class RuleBookField extends Definition
{
	private Bind[] binds;
	private TypeDefinitionReference typeDefinition;

	public Bind[] getBinds()
	{
		return binds;
	}

	public TypeDefinitionReference getTypeDefinition()
	{
		return typeDefinition;
	}
}
