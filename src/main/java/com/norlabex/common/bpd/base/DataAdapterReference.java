package com.norlabex.common.bpd.base;

/**
 * Definition element <code>DataAdapterReference</code> of the business process model.
 */
public class DataAdapterReference extends ReferenceByScope
{
	private DataAdapter dataAdapter;

	public DataAdapter getDataAdapter()
	{
		return dataAdapter;
	}
}
