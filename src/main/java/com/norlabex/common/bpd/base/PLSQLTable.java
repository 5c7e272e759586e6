package com.norlabex.common.bpd.base;

/**
 * Definition element <code>PLSQLTable</code> of the business process model. Scripts know the type
 * as <code>GTPLSQLTable</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class PLSQLTable extends ListDefinition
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
