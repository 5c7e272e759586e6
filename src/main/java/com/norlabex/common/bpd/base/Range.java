package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Range</code> of the business process model.
 */
public class Range extends Definition
{
	private String end;
	private String start;

	public String getEnd()
	{
		return end;
	}

	public String getStart()
	{
		return start;
	}

	public void setEnd(String value)
	{
		this.end = value;
	}

	public void setStart(String value)
	{
		this.start = value;
	}
}
