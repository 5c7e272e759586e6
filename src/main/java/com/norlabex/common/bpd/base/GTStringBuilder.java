package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTStringBuilder</code> of the business process model.
 */
public class GTStringBuilder
{
	private static final String esClassname = "GTStringBuilder";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
