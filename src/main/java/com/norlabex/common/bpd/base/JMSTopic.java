package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSTopic</code> of the business process model.
 */
public class JMSTopic
{
	private static final String esClassname = "JMSTopic";
	public static final int esIMgetTopicNameHash = "getTopicName".hashCode();
	public static final int esIMtoStringHash = "toString".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
