package com.norlabex.common.bpd.base;

/**
 * Definition element <code>DummyDataSetReference</code> of the business process model.
 */
public class DummyDataSetReference extends ReferenceByScope
{
	private DummyDataSet dummyDataSet;

	public DummyDataSet getDummyDataSet()
	{
		return dummyDataSet;
	}
}
