/*
 * Holds the form references shown as tabs, with hashes of the tab-related script method names.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>MultipleFormHolder</code> of the business process model.
 */
public class MultipleFormHolder extends FormObject
{
	public static final int esIMgetActiveTabHash = "getActiveTab".hashCode();
	public static final int esIMgetFormAtHash = "getFormAt".hashCode();
	public static final int esIMgetFormIndexHash = "getFormIndex".hashCode();
	public static final int esIMgetTabCountHash = "getTabCount".hashCode();
	public static final int esIMsetActiveTabHash = "setActiveTab".hashCode();

	private FormReference[] tabEntries;

	/**
	 * Returns the field itself, null when unset, so a caller changing the array changes this
	 * holder's tabs.
	 */
	public FormReference[] getTabEntries()
	{
		return tabEntries;
	}
}
