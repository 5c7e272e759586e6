package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSDeliveryMode</code> of the business process model.
 */
public class JMSDeliveryMode
{
	private static final String esClassname = "JMSDeliveryMode";
	public static final int esCFNON_PERSISTENTHash = "NON_PERSISTENT".hashCode();
	public static final int esCFPERSISTENTHash = "PERSISTENT".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
