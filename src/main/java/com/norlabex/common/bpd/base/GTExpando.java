package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTExpando</code> of the business process model.
 */
public class GTExpando
{
	private static final String esClassname = "GTExpando";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
