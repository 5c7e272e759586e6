package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ReferenceByScope</code> of the business process model.
 */
public class ReferenceByScope extends Reference
{
	private RecordDefinition recordDefinition;
	private TypeDefinition scopingType;

	public RecordDefinition getRecordDefinition()
	{
		return recordDefinition;
	}

	public TypeDefinition getScopingType()
	{
		return scopingType;
	}

	public <T extends TypeDefinition> T getTypeDefinition()
	{
		return (T) object;
	}

	public void setScopingType(TypeDefinition value)
	{
		this.scopingType = value;
	}
}
