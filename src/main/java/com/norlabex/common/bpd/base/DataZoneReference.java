package com.norlabex.common.bpd.base;

/**
 * Definition element <code>DataZoneReference</code> of the business process model.
 */
public class DataZoneReference extends ReferenceByScope
{
	private DataZone dataZone;

	public DataZone getDataZone()
	{
		return dataZone;
	}
}
