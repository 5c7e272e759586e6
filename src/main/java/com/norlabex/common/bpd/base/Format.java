/*
 * A definition pairing a formatter, held as a FormatDefinitionReference, with one string
 * parameter, both read and written through plain accessors.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Format</code> of the business process model.
 */
public class Format extends Definition
{
	private String formatParameter;
	private FormatDefinitionReference formatter;

	public String getFormatParameter()
	{
		return formatParameter;
	}

	public FormatDefinitionReference getFormatter()
	{
		return formatter;
	}

	public void setFormatParameter(String value)
	{
		this.formatParameter = value;
	}

	public void setFormatter(FormatDefinitionReference value)
	{
		this.formatter = value;
	}
}
