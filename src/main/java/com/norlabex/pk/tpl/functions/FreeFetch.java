/*
 * Evaluates its first parameter as a fetch name and has the context's dictionary free the fetch
 * held under that name.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;

public class FreeFetch extends CallStatement
{
	public FreeFetch()
	{
		super("FREE_FETCH");
	}
	
	public void execute(ITplContext context) throws TplException
	{
		String fetchName = getParamAsString(context, 0);
		((context.getDictionary())).freeFetch(fetchName);
	}
}
