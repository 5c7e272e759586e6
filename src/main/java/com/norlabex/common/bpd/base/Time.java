package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Time</code> of the business process model.
 */
public class Time extends Definition
{
	private boolean isDuration;
	private JavascriptFunction value;

	public JavascriptFunction getValue()
	{
		return value;
	}

	public void setIsDuration(boolean value)
	{
		this.isDuration = value;
	}

	public void setValue(JavascriptFunction value)
	{
		this.value = value;
	}
}
