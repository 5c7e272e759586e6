package com.norlabex.common.bpd.base;

/**
 * Definition element <code>StyleObject</code> of the business process model.
 */
public class StyleObject extends TypeDefinition
{
	private StyleDefinition styleDefinition;

	public StyleDefinition getStyleDefinition()
	{
		return styleDefinition;
	}
}
