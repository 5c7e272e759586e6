package com.norlabex.common.bpd.base;

/**
 * Definition element <code>TopBottomDecoration</code> of the business process model.
 */
public class TopBottomDecoration extends TypeDefinition
{
	private String leadingMarkup;
	private String trailingMarkup;

	public String getLeadingMarkup()
	{
		return leadingMarkup;
	}

	public String getTrailingMarkup()
	{
		return trailingMarkup;
	}
}
