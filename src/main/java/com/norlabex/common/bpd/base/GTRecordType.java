package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTRecordType</code> of the business process model.
 */
public class GTRecordType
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
