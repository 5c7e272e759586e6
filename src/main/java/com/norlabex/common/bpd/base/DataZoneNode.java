package com.norlabex.common.bpd.base;

/**
 * Definition element <code>DataZoneNode</code> of the business process model.
 */
public class DataZoneNode extends ExecutableNavigationNode
{
	private DataZoneReference dataZoneReference;

	public DataZoneReference getDataZoneReference()
	{
		return dataZoneReference;
	}
}
