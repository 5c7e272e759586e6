package com.norlabex.common.bpd.base;

/**
 * Definition element <code>LeftTopDecoration</code> of the business process model.
 */
public class LeftTopDecoration extends TypeDefinition
{
	private String leftMarkup;
	private String topMarkup;

	public String getLeftMarkup()
	{
		return leftMarkup;
	}

	public String getTopMarkup()
	{
		return topMarkup;
	}
}
