package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSXASession</code> of the business process model.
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
