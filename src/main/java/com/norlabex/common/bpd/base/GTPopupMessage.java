/*
 * Fixes, as String.hashCode values, four field (esIF) names and two method (esIM) names; for
 * example "text" gives 3556653.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTPopupMessage</code> of the business process model.
 */
public class GTPopupMessage
{
	public static final int esIFbackgroundHash = "background".hashCode();
	public static final int esIFforegroundHash = "foreground".hashCode();
	public static final int esIFpromptHash = "prompt".hashCode();
	public static final int esIFtextHash = "text".hashCode();
	public static final int esIMpopdownHash = "popdown".hashCode();
	public static final int esIMpopupHash = "popup".hashCode();
}
