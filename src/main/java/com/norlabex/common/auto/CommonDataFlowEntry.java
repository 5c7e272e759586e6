package com.norlabex.common.auto;

/**
 * One data flow of a form holder's bind: the field (or literal) a value comes from and the field it
 * goes to.
 */
public class CommonDataFlowEntry
{
	private final String from;
	private final String to;

	public CommonDataFlowEntry(String from, String to)
	{
		this.from = from;
		this.to = to;
	}

	public String getFrom()
	{
		return from;
	}

	public String getTo()
	{
		return to;
	}
}
