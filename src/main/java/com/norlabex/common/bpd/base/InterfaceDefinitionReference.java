package com.norlabex.common.bpd.base;

/**
 * Definition element <code>InterfaceDefinitionReference</code> of the business process model.
 */
public class InterfaceDefinitionReference extends TypeDefinitionReference
{
	private InterfaceDefinition interfaceDefinition;

	public InterfaceDefinition getInterfaceDefinition()
	{
		return interfaceDefinition;
	}
}
