package com.norlabex.common.bpd.base;

/**
 * Definition element <code>MetricProvider</code> of the business process model.
 */
public class MetricProvider extends Definition
{
	private static final String esClassname = "GTMetricProvider";
	public static final int esCMgetMetricFlagsHash = "getMetricFlags".hashCode();
	public static final int esCMisEnabledHash = "isEnabled".hashCode();
	public static final int esCMlogHash = "log".hashCode();
	public static final int esCMlogKeyedHash = "logKeyed".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
