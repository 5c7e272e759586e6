package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Superclass</code> of the business process model.
 */
public class Superclass extends Definition
{
	private RecordDefinition object;
	private RecordDefinition recordDefinition;

	public <T> T getObject()
	{
		return (T) object;
	}

	public RecordDefinition getRecordDefinition()
	{
		return recordDefinition;
	}

	public void setObject(RecordDefinition value)
	{
		this.object = value;
	}
}
