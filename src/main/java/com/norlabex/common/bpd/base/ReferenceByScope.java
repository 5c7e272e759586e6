package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ReferenceByScope</code> of the business process model.
 */
public class ReferenceByScope extends Reference
{
	private Object object;
	private RecordDefinition recordDefinition;
	private String scopingType;

	public RecordDefinition getRecordDefinition()
	{
		return recordDefinition;
	}

	public String getScopingType()
	{
		return scopingType;
	}

	public <T extends TypeDefinition> T getTypeDefinition()
	{
		return (T) object;
	}

	public void setObject(Object value)
	{
		this.object = value;
	}
}
