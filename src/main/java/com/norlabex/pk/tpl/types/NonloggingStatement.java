/*
 * Statement base whose logExecution does nothing, so subclasses run without logging.
 */
package com.norlabex.pk.tpl.types;

import com.norlabex.pk.tpl.interfaces.ITplContext;

public abstract class NonloggingStatement extends Statement
{

	public NonloggingStatement()
	{
		super();
	}

	public void logExecution(ITplContext context) throws TplException
	{
	}

}
