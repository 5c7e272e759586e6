package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * Definition element <code>ListDefinition</code> of the business process model.
 */
public class ListDefinition extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
	private RecordDefinitionReference[] recordTypes;

	public ListDefinition()
	{
	}

	/**
	 * Builds this definition from its element.
	 */
	public ListDefinition(Node node, Converter converter)
	{
		super(node, converter);
	}

	public int getNumberRecordTypes()
	{
		return recordTypes == null ? 0 : recordTypes.length;
	}

	public RecordDefinitionReference getRecordType(int index)
	{
		return recordTypes[index];
	}

	public RecordDefinitionReference[] getRecordTypes()
	{
		return recordTypes;
	}
}
