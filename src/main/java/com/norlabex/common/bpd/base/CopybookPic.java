package com.norlabex.common.bpd.base;

/**
 * Definition element <code>CopybookPic</code> of the business process model.
 */
public class CopybookPic extends Definition
{
	private int index;
	private Object parsed;

	public int getIndex()
	{
		return index;
	}

	public Object getParsed()
	{
		return parsed;
	}
}
