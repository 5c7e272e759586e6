package com.norlabex.common.bpd.base;

/**
 * Definition element <code>LayoutChildFormComponent</code> of the business process model.
 */
public class LayoutChildFormComponent extends OrderedLayoutChild
{
	private FormComponentReference component;

	public void setComponent(FormComponentReference value)
	{
		this.component = value;
	}
}
