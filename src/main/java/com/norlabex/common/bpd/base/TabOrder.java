/*
 * Keeps a form's tab entries as an array of component references, appended one at a time or
 * replaced whole.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>TabOrder</code> of the business process model.
 */
public class TabOrder extends Definition
{
	private FormComponentReference[] tabEntrys;

	public void addTabEntry(FormComponentReference value)
	{
		// Each add copies the whole array into one a slot longer, so n adds cost O(n²) copying,
		// and entries keep the order in which they were added.
		FormComponentReference[] grown = new FormComponentReference[tabEntrys == null ? 1 : tabEntrys.length + 1];
		if (tabEntrys != null)
		{
			System.arraycopy(tabEntrys, 0, grown, 0, tabEntrys.length);
		}
		grown[grown.length - 1] = value;
		tabEntrys = grown;
	}

	public int getNumberTabEntrys()
	{
		return tabEntrys == null ? 0 : tabEntrys.length;
	}

	public FormComponentReference[] getTabEntrys()
	{
		return tabEntrys;
	}

	/**
	 * Stores the array by reference. Later adds build a new array and leave the passed one
	 * unchanged.
	 */
	public void setTabEntrys(FormComponentReference[] value)
	{
		this.tabEntrys = value;
	}
}
