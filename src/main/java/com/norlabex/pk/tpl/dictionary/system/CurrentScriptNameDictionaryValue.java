package com.norlabex.pk.tpl.dictionary.system;

import com.norlabex.pk.tpl.dictionary.StringDictionaryValue;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

/**
 * A global variable that returns the name of the script that is
 * currently executing, just the last part of the name without the package name.
 */
@SuppressWarnings("serial")
public class CurrentScriptNameDictionaryValue extends StringDictionaryValue implements IContextSensitive
{
	private ITplContext m_context;

	/**
	 * setContext must run before this, or m_context is still null.
	 */
	public String asString()
	{
		String name = m_context.getCurrentTplScopingContext().getIdentifiableName();
		// "a.b.Script" gives "Script". A name with no dot is returned whole.
		int lastDot = name.lastIndexOf('.');
		if (lastDot != -1)
			return name.substring(lastDot + 1);
		return name;
	}

	public void setContext(ITplContext context) throws TplException
	{
		m_context = context;
	}

}
