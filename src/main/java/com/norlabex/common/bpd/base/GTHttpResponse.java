package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTHttpResponse</code> of the business process model.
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
