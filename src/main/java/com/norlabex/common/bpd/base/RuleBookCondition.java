package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RuleBookCondition</code> of the business process model.
 */
public class RuleBookCondition extends Definition
{
	private Object parsed;
	private String text;

	/**
	 * The text parsed into a rule expression tree (a bizrules SimpleNode), on first use; null
	 * without text. Text that does not parse throws IllegalArgumentException naming it.
	 */
	public Object getParsed()
	{
		if (parsed == null && text != null)
		{
			try
			{
				parsed = com.norlabex.common.bizrules.parser.javacc.Parser.parse(text);
			}
			catch (com.norlabex.common.bizrules.parser.javacc.ParseException e)
			{
				throw new IllegalArgumentException("The rule condition [" + text + "] does not parse: " + e.getMessage());
			}
		}
		return parsed;
	}

	public String getText()
	{
		return text;
	}

	public void setText(String value)
	{
		this.text = value;
	}
}
