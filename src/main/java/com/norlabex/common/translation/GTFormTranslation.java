/*
 * Holds the String.hashCode values of the names title and shortTitle.
 */
package com.norlabex.common.translation;

public class GTFormTranslation
{
	public static final int esIFshortTitleHash = "shortTitle".hashCode();
	public static final int esIFtitleHash = "title".hashCode();
}
