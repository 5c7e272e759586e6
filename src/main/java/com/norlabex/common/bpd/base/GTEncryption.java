package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTEncryption</code> of the business process model.
 */
public class GTEncryption
{
	private static final String esClassname = "GTEncryption";
	public static final int esCMdecryptHash = "decrypt".hashCode();
	public static final int esCMencryptHash = "encrypt".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
