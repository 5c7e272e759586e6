package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTMap</code> of the business process model.
 */
public class GTMap
{
	private static final String esClassname = "GTMap";
	public static final int esIMkeysHash = "keys".hashCode();
	public static final int esIMvaluesHash = "values".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
