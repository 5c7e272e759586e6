package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ObjectViewDefinitionReference</code> of the business process model.
 */
public class ObjectViewDefinitionReference extends TypeDefinitionReference
{
	private ObjectViewDefinition objectViewDefinition;

	public ObjectViewDefinition getObjectViewDefinition()
	{
		return objectViewDefinition;
	}
}
