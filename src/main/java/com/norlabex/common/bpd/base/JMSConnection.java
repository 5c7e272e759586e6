package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSConnection</code> of the business process model.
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
