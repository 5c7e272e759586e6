/*
 * Holds a script function's source text alongside its parsed form and an isParsed flag, plus its
 * language, exception strategy and exception handlers.
 */
package com.norlabex.common.bpd.base;

import com.norlabex.pk.ecmas.extensions.IParsedFunction;

/**
 * Definition element <code>JavascriptFunction</code> of the business process model.
 */
public class JavascriptFunction extends Definition
{
	private ExceptionHandler[] exceptionHandlers;
	private int exceptionStrategy;
	private boolean isParsed;
	private int language;
	private IParsedFunction parsed;
	private String text;

	public ExceptionHandler[] getExceptionHandlers()
	{
		return exceptionHandlers;
	}

	public int getExceptionStrategy()
	{
		return exceptionStrategy;
	}

	public boolean getIsParsed()
	{
		return isParsed;
	}

	public int getLanguage()
	{
		return language;
	}

	public IParsedFunction getParsed()
	{
		return parsed;
	}

	public String getText()
	{
		return text;
	}

	public void setIsParsed(boolean value)
	{
		this.isParsed = value;
	}

	/**
	 * The parsed form, the isParsed flag and the text are set independently, and this class does
	 * not keep them in step with one another.
	 */
	public void setParsed(IParsedFunction value)
	{
		this.parsed = value;
	}

	public void setText(String value)
	{
		this.text = value;
	}
}
