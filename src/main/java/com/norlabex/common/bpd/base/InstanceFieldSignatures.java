package com.norlabex.common.bpd.base;

/**
 * Definition element <code>InstanceFieldSignatures</code> of the business process model.
 */
public class InstanceFieldSignatures extends Definition
{
	private FieldDefinition[] fields;

	public FieldDefinition[] getFields()
	{
		return fields;
	}
}
