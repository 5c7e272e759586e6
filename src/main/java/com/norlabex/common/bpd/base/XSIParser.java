package com.norlabex.common.bpd.base;

/**
 * Definition element <code>XSIParser</code> of the business process model. Scripts know the type
 * as <code>GTXSIParser</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class XSIParser extends Definition
{
	private static final String esClassname = "GTXSIParser";
	public static final int esCMcreateObjectHash = "createObject".hashCode();
	public static final int esCMcreateXMLHash = "createXML".hashCode();
	public static final int esCMgetFaultActorHash = "getFaultActor".hashCode();
	public static final int esCMgetFaultCodeHash = "getFaultCode".hashCode();
	public static final int esCMgetFaultDetailHash = "getFaultDetail".hashCode();
	public static final int esCMgetFaultStringHash = "getFaultString".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
