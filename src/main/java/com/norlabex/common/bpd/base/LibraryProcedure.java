package com.norlabex.common.bpd.base;

/**
 * Definition element <code>LibraryProcedure</code> of the business process model.
 */
public class LibraryProcedure extends Definition
{
	private String text;

	public String getText()
	{
		return text;
	}
}
