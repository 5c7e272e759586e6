package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ResultType</code> of the business process model.
 */
public class ResultType extends Definition
{
	private FieldDefinition exampleValue;

	public FieldDefinition getExampleValue()
	{
		return exampleValue;
	}
}
