package com.norlabex.common.bpd.base;

/**
 * Script type <code>GTSoapFaultObject</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class GTSoapFaultObject
{
	private static final String esClassname = "GTSoapFaultObject";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
