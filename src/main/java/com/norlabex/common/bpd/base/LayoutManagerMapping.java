package com.norlabex.common.bpd.base;

import com.norlabex.pk.tpl.types.IValue;

/**
 * Definition element <code>LayoutManagerMapping</code> of the business process model.
 */
public class LayoutManagerMapping extends Definition
{
	private String IValue;
	private String value;

	public String getIValue()
	{
		return IValue;
	}

	public String getValue()
	{
		return value;
	}
}
