package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTSorter</code> of the business process model.
 */
public class GTSorter
{
	private static final String esClassname = "GTSorter";
	public static final int esCFASCENDINGHash = "ASCENDING".hashCode();
	public static final int esCFDESCENDINGHash = "DESCENDING".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
