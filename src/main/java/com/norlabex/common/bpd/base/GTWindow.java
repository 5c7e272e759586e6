package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTWindow</code> of the business process model.
 */
public class GTWindow
{
	private static final String esClassname = "GTWindow";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
