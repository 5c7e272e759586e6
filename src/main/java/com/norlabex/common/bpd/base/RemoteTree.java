package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RemoteTree</code> of the business process model. Scripts know the type
 * as <code>GTRemoteTree</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class RemoteTree extends Definition
{
	private static final String esClassname = "GTRemoteTree";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
