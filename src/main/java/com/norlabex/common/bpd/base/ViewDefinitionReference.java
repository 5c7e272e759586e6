package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ViewDefinitionReference</code> of the business process model.
 */
public class ViewDefinitionReference extends TypeDefinitionReference
{
	private ViewDefinition viewDefinition;

	public ViewDefinition getViewDefinition()
	{
		// the view the reference was set or resolved to, unless one was given
		Object resolved = getTypeDefinition();
		return viewDefinition != null || !(resolved instanceof ViewDefinition) ? viewDefinition : (ViewDefinition) resolved;
	}
}
