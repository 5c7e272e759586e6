package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTTextAlignment</code> of the business process model.
 */
public class GTTextAlignment
{
	private static final String esClassname = "GTTextAlignment";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
