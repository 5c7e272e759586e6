package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTAccessibility</code> of the business process model.
 */
public class GTAccessibility
{
	private static final String esClassname = "GTAccessibility";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
