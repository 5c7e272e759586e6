package com.norlabex.common.bpd.base;

/**
 * Definition element <code>TestScriptReport</code> of the business process model.
 */
public class TestScriptReport extends Definition
{
	private ScriptErrors errors;
	private String scriptName;

	public void setErrors(ScriptErrors value)
	{
		this.errors = value;
	}

	public void setScriptName(String value)
	{
		this.scriptName = value;
	}
}
