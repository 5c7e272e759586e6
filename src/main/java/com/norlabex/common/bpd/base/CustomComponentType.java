/*
 * Holds a custom component type's function and property definitions, each array collected by the
 * converter from matching child elements in document order and null when none were given.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>CustomComponentType</code> of the business process model.
 */
public class CustomComponentType extends Definition
{
	private CustomComponentFunctionDefinition[] functionDefinitions;
	private CustomComponentPropertyDefinition[] propertyDefinitions;

	public CustomComponentFunctionDefinition[] getFunctionDefinitions()
	{
		return functionDefinitions;
	}

	public CustomComponentPropertyDefinition[] getPropertyDefinitions()
	{
		return propertyDefinitions;
	}
}
