package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ObjectDefinitionReference</code> of the business process model.
 */
public class ObjectDefinitionReference extends RecordDefinitionReference
{
	private ObjectDefinition objectDefinition;

	public ObjectDefinition getObjectDefinition()
	{
		return objectDefinition;
	}
}
