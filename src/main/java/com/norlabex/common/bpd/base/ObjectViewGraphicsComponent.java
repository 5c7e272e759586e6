package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ObjectViewGraphicsComponent</code> of the business process model.
 */
public class ObjectViewGraphicsComponent extends ObjectViewItem
{
	private FormItem formComponent;

	public FormItem getFormComponent()
	{
		return formComponent;
	}

	public void setFormComponent(FormItem value)
	{
		this.formComponent = value;
	}
}
