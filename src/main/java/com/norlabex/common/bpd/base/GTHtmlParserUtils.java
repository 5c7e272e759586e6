package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTHtmlParserUtils</code> of the business process model.
 */
public class GTHtmlParserUtils
{
	private static final String esClassname = "GTHtmlParserUtils";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
