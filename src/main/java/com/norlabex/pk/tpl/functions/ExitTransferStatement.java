/*
 * Supplies the EXIT_TRANSFER call statement; its execute method receives the context but performs
 * no action and raises no event.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;

public class ExitTransferStatement extends CallStatement {
	public ExitTransferStatement()
	{
		super("EXIT_TRANSFER");
	}
	public void execute(ITplContext context) throws TplException
	{
		
	}
}
