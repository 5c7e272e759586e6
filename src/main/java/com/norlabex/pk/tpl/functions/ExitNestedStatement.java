package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

/**
 * <p>
 * Generates an exit event that unwinds the given count of
 * nested scripts.
 * </p>
 *
 */
public class ExitNestedStatement extends EventGeneratingCallStatement
{

	public ExitNestedStatement()
	{
		super("EXIT_N_NESTED_SCRIPTS");
	}

	@Override
	public void execute(ITplContext context) throws  TplException
	{
		// Parameter 0 is sent as the event's "count" attribute, as a string.
		executeEventGeneration(context, "TplExitNestedEvent", "count");
	}
}
