package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTBase64</code> of the business process model.
 */
public class GTBase64
{
	private static final String esClassname = "GTBase64";
	public static final int esCMdecodeHash = "decode".hashCode();
	public static final int esCMencodeHash = "encode".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
