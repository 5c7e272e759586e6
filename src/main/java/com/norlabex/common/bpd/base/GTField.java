package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTField</code> of the business process model.
 */
public class GTField extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
	private static final String esClassname = "GTField";
	public static final int esIMgetFieldTypeHash = "getFieldType".hashCode();
	public static final int esIMgetNameHash = "getName".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
