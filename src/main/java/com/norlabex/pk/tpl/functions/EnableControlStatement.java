/*
 * ENABLE_CONTROL passes the attribute ENABLED with value TRUE, together with the statement's
 * parameters, to the inherited setControlFromParameters.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

public class EnableControlStatement extends ControlStatement
{

	public EnableControlStatement()
	{
		super("ENABLE_CONTROL");
	}

	@Override
	public void execute(ITplContext context) throws  TplException
	{
		setControlFromParameters(context,
				"ENABLED",
				"TRUE");
	}

}
