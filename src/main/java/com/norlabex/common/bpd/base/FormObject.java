package com.norlabex.common.bpd.base;

/**
 * Definition element <code>FormObject</code> of the business process model.
 */
public class FormObject extends FormItem
{
	private int componentType;

	public int getComponentType()
	{
		return componentType;
	}
}
