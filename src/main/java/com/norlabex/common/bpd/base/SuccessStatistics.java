package com.norlabex.common.bpd.base;

/**
 * Definition element <code>SuccessStatistics</code> of the business process model.
 */
public class SuccessStatistics extends Definition
{
	private long errors;
	private int fails;
	private int passes;

	public void setErrors(long value)
	{
		this.errors = value;
	}

	public void setFails(int value)
	{
		this.fails = value;
	}

	public void setPasses(int value)
	{
		this.passes = value;
	}
}
