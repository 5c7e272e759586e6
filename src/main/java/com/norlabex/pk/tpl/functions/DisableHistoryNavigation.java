/*
 * Passes its name and command number 218 to SendCommandStatement.
 */
package com.norlabex.pk.tpl.functions;

public class DisableHistoryNavigation extends SendCommandStatement
{
	public DisableHistoryNavigation()
	{
		super("DISABLE_HISTORY_NAVIGATION", 218);
	}
	

}
