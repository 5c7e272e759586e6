/*
 * Points at a field definition and carries an index; only the index can be changed here, because
 * the field definition has no setter in this class.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>FieldDefinitionReference</code> of the business process model.
 */
public class FieldDefinitionReference extends TypeDefinitionReference
{
	private FieldDefinition fieldDefinition;
	private int index;

	public FieldDefinition getFieldDefinition()
	{
		return fieldDefinition;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int value)
	{
		this.index = value;
	}
}
