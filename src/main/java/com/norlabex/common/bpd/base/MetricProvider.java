package com.norlabex.common.bpd.base;

/**
 * Definition element <code>MetricProvider</code> of the business process model. Scripts know the type
 * as <code>GTMetricProvider</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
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
