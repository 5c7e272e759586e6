/*
 * A multiple-form holder with an accordion flag. Its four constants hold the String.hashCode of
 * collapse and expand script method names, worked out at class load.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>TabbedFormHolder</code> of the business process model.
 */
public class TabbedFormHolder extends MultipleFormHolder
{
	public static final int esIMcollapseAllHash = "collapseAll".hashCode();
	public static final int esIMcollapseHash = "collapse".hashCode();
	public static final int esIMexpandAllHash = "expandAll".hashCode();
	public static final int esIMexpandHash = "expand".hashCode();

	private boolean accordion;

	public boolean getAccordion()
	{
		return accordion;
	}
}
