/*
 * Extends Combo with a tabulate flag, false until set, and the hashes of three script method
 * names.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ListBox</code> of the business process model.
 */
public class ListBox extends Combo
{
	public static final int esIMbindOptionMenuHash = "bindOptionMenu".hashCode();
	public static final int esIMsetDynamicViewHash = "setDynamicView".hashCode();
	public static final int esIMsetViewHash = "setView".hashCode();

	private boolean tabulate;

	public boolean getTabulate()
	{
		return tabulate;
	}
}
