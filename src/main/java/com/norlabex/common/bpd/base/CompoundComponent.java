/*
 * Describes a compound form component: a label, a type name, a layout policy and an ordered list
 * of form items. Items arrive either one at a time through addItem or all at once through
 * setItems, which replaces the array.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>CompoundComponent</code> of the business process model.
 */
public class CompoundComponent extends DataComponent
{
	private CompoundComponentLabel compCompLabel;
	private FormItem[] items;
	private int layoutPolicy;
	private String type;

	/**
	 * Grows the array by one and appends value, so an add after setItems with two items gives
	 * three.
	 */
	public void addItem(FormItem value)
	{
		FormItem[] grown = new FormItem[items == null ? 1 : items.length + 1];
		if (items != null)
		{
			System.arraycopy(items, 0, grown, 0, items.length);
		}
		grown[grown.length - 1] = value;
		items = grown;
	}

	public CompoundComponentLabel getCompCompLabel()
	{
		return compCompLabel;
	}

	public FormItem getItem(int index)
	{
		return items[index];
	}

	public FormItem[] getItems()
	{
		return items;
	}

	public int getLayoutPolicy()
	{
		return layoutPolicy;
	}

	public int getNumberItems()
	{
		return items == null ? 0 : items.length;
	}

	public String getType()
	{
		return type;
	}

	public void setCompCompLabel(CompoundComponentLabel value)
	{
		this.compCompLabel = value;
	}

	public void setItems(FormItem[] value)
	{
		this.items = value;
	}

	public void setLayoutPolicy(int value)
	{
		this.layoutPolicy = value;
	}

	public void setType(String value)
	{
		this.type = value;
	}
}
