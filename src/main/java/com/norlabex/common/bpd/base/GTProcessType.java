package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTProcessType</code> of the business process model.
 */
public class GTProcessType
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
