package com.norlabex.schemaConvertor.statements;

/**
 * How statements are written: whether each ends with the statement
 * separator ';'.
 */
public class Options
{
	private boolean separatorEnabled = true;

	public boolean isSeparatorEnabled()
	{
		return separatorEnabled;
	}

	public void setSeparatorEnabled(boolean separatorEnabled)
	{
		this.separatorEnabled = separatorEnabled;
	}
}
