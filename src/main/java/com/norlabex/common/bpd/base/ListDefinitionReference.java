package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ListDefinitionReference</code> of the business process model.
 */
public class ListDefinitionReference extends RecordDefinitionReference
{
	private ListDefinition listDefinition;

	public ListDefinition getListDefinition()
	{
		return listDefinition;
	}
}
