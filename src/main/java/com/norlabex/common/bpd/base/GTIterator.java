package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTIterator</code> of the business process model.
 */
public class GTIterator
{
	private static final String esClassname = "GTIterator";
	public static final int esIMhasNextHash = "hasNext".hashCode();
	public static final int esIMnextHash = "next".hashCode();
	public static final int esIMremoveHash = "remove".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
