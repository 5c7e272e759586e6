package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RemoteRecord</code> of the business process model.
 */
public class RemoteRecord extends com.norlabex.common.bpd.implementation.RecordDefinition
{
	private RemoteData[] datas;

	public RemoteData getData(int index)
	{
		return datas[index];
	}
}
