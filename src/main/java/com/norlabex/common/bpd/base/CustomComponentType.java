package com.norlabex.common.bpd.base;

/**
 * Definition element <code>CustomComponentType</code> of the business process model.
 */
public class CustomComponentType extends Definition
{
	private Object functionDefinitions;
	private CustomComponentPropertyDefinition[] propertyDefinitions;

	public Object getFunctionDefinitions()
	{
		return functionDefinitions;
	}

	public CustomComponentPropertyDefinition[] getPropertyDefinitions()
	{
		return propertyDefinitions;
	}
}
