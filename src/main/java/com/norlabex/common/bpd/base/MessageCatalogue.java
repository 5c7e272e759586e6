package com.norlabex.common.bpd.base;

/**
 * Definition element <code>MessageCatalogue</code> of the business process model.
 */
public class MessageCatalogue extends TypeDefinition
{
	private static final String esClassname = "GTMessageCatalogue";
	public static final int esCMgetMessageHash = "getMessage".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
