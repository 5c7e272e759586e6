package com.norlabex.common.bpd.base;

/**
 * Definition element <code>DataZone</code> of the business process model.
 */
public class DataZone extends TypeDefinition
{
	private static final String esClassname = "GTDataZone";
	public static final int esIMgetLogicalNameHash = "getLogicalName".hashCode();
	public static final int esIMgetMappingsHash = "getMappings".hashCode();
	public static final int esIMsetLogicalNameHash = "setLogicalName".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}

	private DataZoneEntry[] dzEntries;

	public DataZoneEntry[] getDzEntries()
	{
		return dzEntries;
	}
}
