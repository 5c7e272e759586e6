package com.norlabex.pk.tpl.dictionary.system;

import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

/**
 * Implementations either keep the context for lookups at read time or copy values out of it at
 * once.
 */
public interface IContextSensitive
{
	/**
	 * Sets the context of this variable.
	 * 
	 * @param context
	 *            an <code>ITplContext</code>
	 * @throws TplException
	 *             if there is a problem with the context.
	 */
	public void setContext(ITplContext context) throws TplException;

}
