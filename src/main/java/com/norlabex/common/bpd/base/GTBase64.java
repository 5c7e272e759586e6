package com.norlabex.common.bpd.base;

/**
 * Script type <code>GTBase64</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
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
