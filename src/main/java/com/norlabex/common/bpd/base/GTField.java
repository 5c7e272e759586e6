package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTField</code> of the business process model. Scripts know the type
 * as <code>GTField</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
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
