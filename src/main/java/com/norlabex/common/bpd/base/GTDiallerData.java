package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTDiallerData</code> of the business process model.
 */
public class GTDiallerData
{
	private static final String esClassname = "GTDiallerData";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
