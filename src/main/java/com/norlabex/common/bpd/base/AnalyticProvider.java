package com.norlabex.common.bpd.base;

/**
 * Definition element <code>AnalyticProvider</code> of the business process model. Scripts know the type
 * as <code>GTAnalyticProvider</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class AnalyticProvider extends Definition
{
	private static final String esClassname = "GTAnalyticProvider";
	public static final int esCMgetChartsTimeIntervalHash = "getChartsTimeInterval".hashCode();
	public static final int esCMgetDialsTimeIntervalHash = "getDialsTimeInterval".hashCode();
	public static final int esCMgetKeyProcessHitsCountHash = "getKeyProcessHitsCount".hashCode();
	public static final int esCMgetKeyProcessHitsListHash = "getKeyProcessHitsList".hashCode();
	public static final int esCMgetPreviousDialsTimeIntervalHash = "getPreviousDialsTimeInterval".hashCode();
	public static final int esCMgetPreviousKeyProcessHitsCountHash = "getPreviousKeyProcessHitsCount".hashCode();
	public static final int esCMsetChartsTimeIntervalHash = "setChartsTimeInterval".hashCode();
	public static final int esCMsetDialsTimeIntervalHash = "setDialsTimeInterval".hashCode();
	public static final int esCMsetPreviousDialsTimeIntervalHash = "setPreviousDialsTimeInterval".hashCode();
	public static final int esCMsetPreviousKeyProcessHitsCountHash = "setPreviousKeyProcessHitsCount".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}
