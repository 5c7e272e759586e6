package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTDisplay</code> of the business process model.
 */
public class GTDisplay
{
	private static final String esClassname = "GTDisplay";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
