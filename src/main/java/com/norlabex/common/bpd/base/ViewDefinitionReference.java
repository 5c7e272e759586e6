package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ViewDefinitionReference</code> of the business process model.
 */
public class ViewDefinitionReference extends TypeDefinitionReference
{
	private ViewDefinition viewDefinition;

	public ViewDefinition getViewDefinition()
	{
		return viewDefinition;
	}
}
