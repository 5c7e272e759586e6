package com.norlabex.common.bpd.base;

/**
 * Script type <code>GTEncoding</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class GTEncoding
{
	private static final String esClassname = "GTEncoding";
	public static final int esCMdecodeHTMLHash = "decodeHTML".hashCode();
	public static final int esCMdecodeHash = "decode".hashCode();
	public static final int esCMdecodeStringHash = "decodeString".hashCode();
	public static final int esCMdecodeURLHash = "decodeURL".hashCode();
	public static final int esCMdecodeXMLHash = "decodeXML".hashCode();
	public static final int esCMencodeHTMLHash = "encodeHTML".hashCode();
	public static final int esCMencodeHash = "encode".hashCode();
	public static final int esCMencodeStringHash = "encodeString".hashCode();
	public static final int esCMencodeURLHash = "encodeURL".hashCode();
	public static final int esCMencodeXMLHash = "encodeXML".hashCode();
	public static final int esCMsanitiseUsingOwaspHash = "sanitiseUsingOwasp".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
