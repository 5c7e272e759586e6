package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTProcessType</code> of the business process model. Scripts know the type
 * as <code>GTProcessType</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class GTProcessType extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
	private static final String esClassname = "GTProcessType";
	public static final int esIMgetParameterFieldsHash = "getParameterFields".hashCode();
	public static final int esIMgetPermissionsHash = "getPermissions".hashCode();
	public static final int esIMgetResultFieldsHash = "getResultFields".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
