package com.norlabex.common.bpd.base;

/**
 * Definition element <code>LibraryProcedure</code> of the business process model.
 */
public class LibraryProcedure extends TypeDefinition
{
	private String text;

	public String getText()
	{
		return text;
	}
}
