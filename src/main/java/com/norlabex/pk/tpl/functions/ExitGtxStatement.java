package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

/**
 * Causes a process to exit (perform a clean exit).
 */
public class ExitGtxStatement extends EventGeneratingCallStatement
{

	public ExitGtxStatement()
	{
		super("EXIT_GTX");
	}

	@Override
	public void execute(ITplContext context) throws  TplException
	{
		// Takes no parameters; the CleanExit event carries no attribute.
		generatePropertylessEvent(context, "CleanExit");
	}
}
