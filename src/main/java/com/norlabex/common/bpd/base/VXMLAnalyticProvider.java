package com.norlabex.common.bpd.base;

/**
 * Definition element <code>VXMLAnalyticProvider</code> of the business process model. Scripts know the type
 * as <code>GTVXMLAnalyticProvider</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class VXMLAnalyticProvider extends Definition
{
	private static final String esClassname = "GTVXMLAnalyticProvider";
	public static final int esCMgetAvgConfidenceHash = "getAvgConfidence".hashCode();
	public static final int esCMgetChartsTimeIntervalHash = "getChartsTimeInterval".hashCode();
	public static final int esCMgetConfidenceLevelListHash = "getConfidenceLevelList".hashCode();
	public static final int esCMgetDialsTimeIntervalHash = "getDialsTimeInterval".hashCode();
	public static final int esCMgetHangupCountHash = "getHangupCount".hashCode();
	public static final int esCMgetHangupListHash = "getHangupList".hashCode();
	public static final int esCMgetMisMatchCountHash = "getMisMatchCount".hashCode();
	public static final int esCMgetMisMatchListHash = "getMisMatchList".hashCode();
	public static final int esCMgetNoInputCountHash = "getNoInputCount".hashCode();
	public static final int esCMgetNoInputListHash = "getNoInputList".hashCode();
	public static final int esCMgetNoMatchCountHash = "getNoMatchCount".hashCode();
	public static final int esCMgetNoMatchListHash = "getNoMatchList".hashCode();
	public static final int esCMgetPreviousDialsTimeIntervalHash = "getPreviousDialsTimeInterval".hashCode();
	public static final int esCMsetChartsTimeIntervalHash = "setChartsTimeInterval".hashCode();
	public static final int esCMsetDialsTimeIntervalHash = "setDialsTimeInterval".hashCode();
	public static final int esCMsetPreviousDialsTimeIntervalHash = "setPreviousDialsTimeInterval".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
