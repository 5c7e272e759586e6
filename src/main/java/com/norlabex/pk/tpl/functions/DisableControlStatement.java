/*
 * DISABLE_CONTROL passes the attribute ENABLED with value FALSE, together with the statement's
 * parameters, to the inherited setControlFromParameters.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

public class DisableControlStatement extends ControlStatement
{

	public DisableControlStatement()
	{
		super("DISABLE_CONTROL");
	}

	@Override
	public void execute(ITplContext context) throws  TplException
	{
		setControlFromParameters(context,
				"ENABLED",
				"FALSE");
	}

}
