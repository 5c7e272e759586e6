package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTHtmlParser</code> of the business process model.
 */
public class GTHtmlParser
{
	private static final String esClassname = "GTHtmlParser";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
