package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ExcludeTarget</code> of the business process model.
 */
public class ExcludeTarget extends Definition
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
