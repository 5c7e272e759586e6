package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.interfaces.INameValuePair;

/**
 * Definition element <code>NameValuePair</code> of the business process model. Scripts know the type
 * as <code>GTNameValuePair</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class NameValuePair extends Definition implements INameValuePair
{
	private static final String esClassname = "GTNameValuePair";
	public static final int esIFnameHash = "name".hashCode();
	public static final int esIFvalueHash = "value".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}

	private String value;

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}
