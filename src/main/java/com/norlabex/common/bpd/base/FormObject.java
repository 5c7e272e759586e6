package com.norlabex.common.bpd.base;

/**
 * Definition element <code>FormObject</code> of the business process model.
 */
public class FormObject extends FormItem
{
	private String componentType;

	public String getComponentType()
	{
		return componentType;
	}
}
