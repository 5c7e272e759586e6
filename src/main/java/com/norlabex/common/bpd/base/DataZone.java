package com.norlabex.common.bpd.base;

/**
 * Definition element <code>DataZone</code> of the business process model. Scripts know the type
 * as <code>GTDataZone</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class DataZone extends com.norlabex.common.bpd.implementation.ObjectDefinition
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
