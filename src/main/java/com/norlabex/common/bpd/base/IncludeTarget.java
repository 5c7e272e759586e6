package com.norlabex.common.bpd.base;

/**
 * Definition element <code>IncludeTarget</code> of the business process model.
 */
public class IncludeTarget extends Definition
{
	private JavascriptFunction targetName;

	public JavascriptFunction getTargetName()
	{
		return targetName;
	}

	public void setTargetName(JavascriptFunction value)
	{
		this.targetName = value;
	}
}
