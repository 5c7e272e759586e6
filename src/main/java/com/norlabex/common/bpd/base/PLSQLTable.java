package com.norlabex.common.bpd.base;

/**
 * Definition element <code>PLSQLTable</code> of the business process model.
 */
public class PLSQLTable extends TypeDefinition
{
	private static final String esClassname = "GTPLSQLTable";
	public static final int esIMgetCapacityHash = "getCapacity".hashCode();
	public static final int esIMsetCapacityHash = "setCapacity".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
