/*
 * Passes its name and command number 217 to SendCommandStatement.
 */
package com.norlabex.pk.tpl.functions;

public class EnableHistoryNavigation extends SendCommandStatement
{
	public EnableHistoryNavigation()
	{
		super("ENABLE_HISTORY_NAVIGATION", 217);
	}
}
