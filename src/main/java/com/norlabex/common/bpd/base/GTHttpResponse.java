package com.norlabex.common.bpd.base;

/**
 * Script type <code>GTHttpResponse</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class GTHttpResponse
{
	private static final String esClassname = "GTHttpResponse";
	public static final int esIMaddHeaderHash = "addHeader".hashCode();
	public static final int esIMgetHeaderHash = "getHeader".hashCode();
	public static final int esIMgetHeadersHash = "getHeaders".hashCode();
	public static final int esIMgetHttpResponseCodeHash = "getHttpResponseCode".hashCode();
	public static final int esIMgetMessageBodyHash = "getMessageBody".hashCode();
	public static final int esIMsetHttpResponseCodeHash = "setHttpResponseCode".hashCode();
	public static final int esIMsetMessageBodyHash = "setMessageBody".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
