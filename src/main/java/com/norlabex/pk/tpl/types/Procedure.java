/*
 * Procedure definition that runs as a plain statement block; execute only delegates to the block's
 * sequential execution.
 */
package com.norlabex.pk.tpl.types;

import com.norlabex.common.tpl.parser.interfaces.IProcedure;
import com.norlabex.pk.tpl.interfaces.ITplContext;

/**
 * Used to represent a procedure definition
 */
public class Procedure extends StatementBlock implements IProcedure
{
	public void execute(ITplContext context) throws TplException
	{
		super.execute(context);

	}

}
