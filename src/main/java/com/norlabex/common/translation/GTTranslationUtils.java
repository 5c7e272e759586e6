/*
 * Holds the String.hashCode values of four method names, plus the class name that getESClassname
 * returns; each hash depends only on its string, so the values match across runs.
 */
package com.norlabex.common.translation;

public class GTTranslationUtils
{
	public static final int esCMgetFormItemTranslationHash = "getFormItemTranslation".hashCode();
	public static final int esCMgetFormTranslationHash = "getFormTranslation".hashCode();
	public static final int esCMgetStringTranslationHash = "getStringTranslation".hashCode();
	public static final int esCMgetStringTranslationMapHash = "getStringTranslationMap".hashCode();

	private static final String esClassname = "GTTranslationUtils";

	public static String getESClassname()
	{
		return esClassname;
	}
}
