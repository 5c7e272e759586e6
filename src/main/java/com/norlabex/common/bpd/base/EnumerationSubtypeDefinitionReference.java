package com.norlabex.common.bpd.base;

/**
 * Definition element <code>EnumerationSubtypeDefinitionReference</code> of the business process model.
 */
public class EnumerationSubtypeDefinitionReference extends TypeDefinitionReference
{
	private EnumerationSubtypeDefinition enumerationSubtypeDefinition;

	public EnumerationSubtypeDefinition getEnumerationSubtypeDefinition()
	{
		return enumerationSubtypeDefinition;
	}
}
