package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTPBX</code> of the business process model.
 */
public class GTPBX
{
	private static final String esClassname = "GTPBX";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
