package com.norlabex.pk.tpl.functions;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;

/** Implements the TRACE Ships function. This is purely a debugging function.
 */  
public class Trace extends CallStatement
{
	/** Constructor essentially calls the next most senior constructor with the name of the "Trace" function.
	 */  
	public Trace() 
	{
		super("TRACE");
	}

	/******************************************************************************************
	 *	Logs the first parameter as an info message.
	 */
	@Override
	public void execute(ITplContext context) throws TplException
	{
		String msg = getParamAsString(context, 0);
		ShipsLog.out.asInfo(msg);
	}
}
