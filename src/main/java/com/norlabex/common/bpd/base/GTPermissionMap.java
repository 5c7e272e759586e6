package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTPermissionMap</code> of the business process model.
 */
public class GTPermissionMap
{
	private static final String esClassname = "GTPermissionMap";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
