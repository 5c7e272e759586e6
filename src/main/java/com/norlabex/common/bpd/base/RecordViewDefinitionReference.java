package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RecordViewDefinitionReference</code> of the business process model.
 */
public class RecordViewDefinitionReference extends TypeDefinitionReference
{
	private RecordViewDefinition recordViewDefinition;

	public RecordViewDefinition getRecordViewDefinition()
	{
		return recordViewDefinition;
	}
}
