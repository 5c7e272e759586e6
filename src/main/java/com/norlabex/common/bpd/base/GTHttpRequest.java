package com.norlabex.common.bpd.base;

/**
 * Script type <code>GTHttpRequest</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class GTHttpRequest
{
	private static final String esClassname = "GTHttpRequest";
	public static final int esCMdecodeHash = "decode".hashCode();
	public static final int esCMencodeHash = "encode".hashCode();
	public static final int esIMmakeRequestHash = "makeRequest".hashCode();
	public static final int esIMsetAuthenticationHash = "setAuthentication".hashCode();
	public static final int esIMsetConnectionTimeoutHash = "setConnectionTimeout".hashCode();
	public static final int esIMsetFireRemoteErrorHash = "setFireRemoteError".hashCode();
	public static final int esIMsetProxyAuthenticationHash = "setProxyAuthentication".hashCode();
	public static final int esIMsetProxyHostHash = "setProxyHost".hashCode();
	public static final int esIMsetRequestHeaderHash = "setRequestHeader".hashCode();
	public static final int esIMsetSecureHash = "setSecure".hashCode();
	public static final int esIMsetThrowOnErrorHash = "setThrowOnError".hashCode();
	public static final int esIMsetTimeoutHash = "setTimeout".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
