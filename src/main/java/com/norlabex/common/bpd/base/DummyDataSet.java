package com.norlabex.common.bpd.base;

/**
 * Definition element <code>DummyDataSet</code> of the business process model.
 */
public class DummyDataSet extends TypeDefinition
{
	private FieldDummyData[] fields;
	private ListDummyData[] lists;

	public FieldDummyData[] getFields()
	{
		return fields;
	}

	public ListDummyData[] getLists()
	{
		return lists;
	}
}
