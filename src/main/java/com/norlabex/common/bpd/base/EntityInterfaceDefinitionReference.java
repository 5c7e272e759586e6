package com.norlabex.common.bpd.base;

/**
 * Definition element <code>EntityInterfaceDefinitionReference</code> of the business process model.
 */
public class EntityInterfaceDefinitionReference extends TypeDefinitionReference
{
	private String verbName;

	public String getVerbName()
	{
		return verbName;
	}
}
