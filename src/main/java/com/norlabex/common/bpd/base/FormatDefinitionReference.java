package com.norlabex.common.bpd.base;

/**
 * Definition element <code>FormatDefinitionReference</code> of the business process model.
 */
public class FormatDefinitionReference extends TypeDefinitionReference
{
	private Object formatDefinition;

	public Object getFormatDefinition()
	{
		return formatDefinition;
	}
}
