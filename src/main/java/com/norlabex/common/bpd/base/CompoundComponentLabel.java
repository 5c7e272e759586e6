package com.norlabex.common.bpd.base;

/**
 * Definition element <code>CompoundComponentLabel</code> of the business process model.
 */
public class CompoundComponentLabel extends Definition
{
	private TextLabel label;

	public TextLabel getLabel()
	{
		return label;
	}

	public void setLabel(TextLabel value)
	{
		this.label = value;
	}
}
