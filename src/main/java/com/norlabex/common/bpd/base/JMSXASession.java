package com.norlabex.common.bpd.base;

/**
 * Script type <code>JMSXASession</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class JMSXASession
{
	private static final String esClassname = "JMSXASession";
	public static final int esIMcommitHash = "commit".hashCode();
	public static final int esIMgetTransactedHash = "getTransacted".hashCode();
	public static final int esIMgetXAResourceHash = "getXAResource".hashCode();
	public static final int esIMrollbackHash = "rollback".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
