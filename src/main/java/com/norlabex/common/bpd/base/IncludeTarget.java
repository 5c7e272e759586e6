package com.norlabex.common.bpd.base;

/**
 * Definition element <code>IncludeTarget</code> of the business process model.
 */
public class IncludeTarget extends Definition
{
	private String targetName;

	public String getTargetName()
	{
		return targetName;
	}

	public void setTargetName(String value)
	{
		this.targetName = value;
	}
}
