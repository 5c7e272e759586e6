package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RemoteFormHolder</code> of the business process model. Scripts know the type
 * as <code>GTRemoteFormHolder</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class RemoteFormHolder extends Definition
{
	private static final String esClassname = "GTRemoteFormHolder";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
