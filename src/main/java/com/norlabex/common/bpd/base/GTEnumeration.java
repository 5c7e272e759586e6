package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTEnumeration</code> of the business process model.
 */
public class GTEnumeration
{
	private static final String esClassname = "GTEnumeration";
	public static final int esIMhasMoreElementsHash = "hasMoreElements".hashCode();
	public static final int esIMnextElementHash = "nextElement".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
