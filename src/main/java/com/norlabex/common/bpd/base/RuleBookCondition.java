package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RuleBookCondition</code> of the business process model.
 */
public class RuleBookCondition extends Definition
{
	private Object parsed;
	private String text;

	public Object getParsed()
	{
		return parsed;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String value)
	{
		this.text = value;
	}
}
