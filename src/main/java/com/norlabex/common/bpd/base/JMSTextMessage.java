package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSTextMessage</code> of the business process model.
 */
public class JMSTextMessage
{
	private static final String esClassname = "JMSTextMessage";
	public static final int esIMgetTextHash = "getText".hashCode();
	public static final int esIMsetTextHash = "setText".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
