package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTDynamicListView</code> of the business process model.
 */
public class GTDynamicListView
{
	private static final String esClassname = "GTDynamicListView";
	public static final int esIMaddColumnHash = "addColumn".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
