package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

/**
 * Generates an exit-stage event carrying the given status code.
 */
public class ExitStageStatement extends EventGeneratingCallStatement
{

	public ExitStageStatement()
	{
		super("EXIT_STAGE");
	}

	@Override
	public void execute(ITplContext context) throws  TplException
	{
		// Parameter 0 becomes the "statusCode" attribute, passed as a string.
		executeEventGeneration(context, "TplExitStageEvent", "statusCode");
	}

}
