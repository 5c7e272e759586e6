package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Prompt</code> of the business process model.
 */
public class Prompt extends Definition
{
	private String promptText;
	private int timeout;

	public void setPromptText(String value)
	{
		this.promptText = value;
	}

	public void setTimeout(int value)
	{
		this.timeout = value;
	}
}
