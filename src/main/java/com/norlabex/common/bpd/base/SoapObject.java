/*
 * Describes a SOAP service object: its address, its procedures and a style code, read through
 * plain getters that return the stored values. The procedure array is handed out as is, not
 * copied. The twelve constants hold the String.hashCode of script method names, so a name can be
 * matched by comparing ints.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>SoapObject</code> of the business process model.
 */
public class SoapObject extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
	/**
	 * All these values are fixed at class load, and renaming a string here changes its hash and so
	 * which name matches it.
	 */
	public static final int esIMcreateSoapMessageObjectHash = "createSoapMessageObject".hashCode();
	public static final int esIMcreateSoapXMLHash = "createSoapXML".hashCode();
	public static final int esIMlogRequestsHash = "logRequests".hashCode();
	public static final int esIMlogResponsesHash = "logResponses".hashCode();
	public static final int esIMsetAuthenticationHash = "setAuthentication".hashCode();
	public static final int esIMsetConnectionTimeoutHash = "setConnectionTimeout".hashCode();
	public static final int esIMsetCookiePolicyHash = "setCookiePolicy".hashCode();
	public static final int esIMsetProxyAuthenticationHash = "setProxyAuthentication".hashCode();
	public static final int esIMsetProxyHostHash = "setProxyHost".hashCode();
	public static final int esIMsetServiceAddressURLHash = "setServiceAddressURL".hashCode();
	public static final int esIMsetTimeoutHash = "setTimeout".hashCode();
	public static final int esIMsetUseNamespaceQualifierHash = "setUseNamespaceQualifier".hashCode();

	private String soapAddress;
	private SoapProcedure[] soapProcedures;
	/**
	 * A bare int code that reads 0 when unset; each SoapProcedure carries its own style field as
	 * well.
	 */
	private int style;

	public String getSoapAddress()
	{
		return soapAddress;
	}

	public SoapProcedure[] getSoapProcedures()
	{
		return soapProcedures;
	}

	public int getStyle()
	{
		return style;
	}
}
