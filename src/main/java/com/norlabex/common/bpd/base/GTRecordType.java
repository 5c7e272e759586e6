package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTRecordType</code> of the business process model. Scripts know the type
 * as <code>GTRecordType</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class GTRecordType extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
	private static final String esClassname = "GTRecordType";
	public static final int esIMgetInstanceFieldsHash = "getInstanceFields".hashCode();
	public static final int esIMgetReflectionTypeHash = "getReflectionType".hashCode();
	public static final int esIMgetStaticFieldsHash = "getStaticFields".hashCode();
	public static final int esIMgetTypeHash = "getType".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
