package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ObjectDummyData</code> of the business process model.
 */
public class ObjectDummyData extends Definition
{
	private FieldDummyData[] fields;

	public FieldDummyData[] getFields()
	{
		return fields;
	}
}
