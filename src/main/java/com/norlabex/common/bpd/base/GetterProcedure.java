package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GetterProcedure</code> of the business process model.
 */
public class GetterProcedure extends Definition
{
	private int language;
	private String text;

	public void setLanguage(int value)
	{
		this.language = value;
	}

	public void setText(String value)
	{
		this.text = value;
	}
}
