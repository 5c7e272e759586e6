package com.norlabex.common.bpd.base;

/**
 * Script type <code>JMSConnection</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class JMSConnection
{
	private static final String esClassname = "JMSConnection";
	public static final int esIMcloseHash = "close".hashCode();
	public static final int esIMgetClientIDHash = "getClientID".hashCode();
	public static final int esIMsetClientIDHash = "setClientID".hashCode();
	public static final int esIMstartHash = "start".hashCode();
	public static final int esIMstopHash = "stop".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
