/*
 * Adds to the multiple form holder a flag for a single expanded form and the hash codes of five
 * script method names.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>AccordionFormHolder</code> of the business process model.
 */
public class AccordionFormHolder extends MultipleFormHolder
{
	/**
	 * Each constant is the String.hashCode of a method name, fixed when the class loads; different
	 * names can share a hash, so a hash match alone does not prove the name.
	 */
	public static final int esIMcollapseAllHash = "collapseAll".hashCode();
	public static final int esIMcollapseHash = "collapse".hashCode();
	public static final int esIMexpandAllHash = "expandAll".hashCode();
	public static final int esIMexpandHash = "expand".hashCode();
	public static final int esIMsetFillStrategyHash = "setFillStrategy".hashCode();

	/**
	 * Starts false, Java's default for a boolean field, and this class gives only a getter for it.
	 */
	private boolean singleFormExpanded;

	public boolean getSingleFormExpanded()
	{
		return singleFormExpanded;
	}
}
