package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ClassFieldSignatures</code> of the business process model.
 */
public class ClassFieldSignatures extends Definition
{
	private FieldDefinition[] fields;

	public FieldDefinition[] getFields()
	{
		return fields;
	}
}
