/*
 * EXIT_PROCEDURE stores parameter 0 as a string, or an empty string when no parameters were given,
 * in the dictionary item SYSTEM.EXIT_VALUE. continueAfterExecute performs that store and then
 * returns EXIT_PROCEDURE to its caller.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.ContinuationStatus;
import com.norlabex.pk.tpl.types.TplException;

public class ExitProcedureStatement extends CallStatement 
{

	public ExitProcedureStatement()
	{
		super("EXIT_PROCEDURE");
	}
	
	@Override
	public void execute(ITplContext context) throws  TplException
	{
		String parameter;
		if (m_params.size() == 0)
			parameter = "";
		else
			parameter = getParamAsString(context,0);
		context.getDictionary().getItem("SYSTEM", "EXIT_VALUE").setValue(parameter);
	}

	@Override
	public ContinuationStatus continueAfterExecute(ITplContext context) throws  TplException 
	{
		execute(context);
		return ContinuationStatus.EXIT_PROCEDURE;
	}
}
