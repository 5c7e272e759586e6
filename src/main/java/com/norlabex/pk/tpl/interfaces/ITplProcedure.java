/*
 * Callable procedure: callProcedure runs it against a context with script arguments and returns a
 * string.
 */
package com.norlabex.pk.tpl.interfaces;

import FESI.Data.ESValue;

import com.norlabex.pk.tpl.ecmas.IFindable;
import com.norlabex.pk.tpl.types.TplException;

public interface ITplProcedure extends IFindable
{
	public String callProcedure(ITplContext context, ESValue[] arguments) throws TplException;

	public String getName();

}
