/*
 * Handles ALIGN_INDEX by making a given item of the named fetch current. An index for which
 * NoSuchElementException is raised falls back to item 1 and writes status -2 instead of 1.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;

import java.util.NoSuchElementException;

/**
 * Action handler for <code>ALIGN_INDEX</code>.
 */
public class AlignToIndex extends CallStatement
{

	public AlignToIndex()
	{
		super("ALIGN_INDEX");
	}

	public void execute(ITplContext context) throws TplException
	{
		int status = 1;
		Dictionary dictionary = context.getDictionary();
		String fetchName = getParamAsString(context, 0);
		// The second parameter is resolved through the dictionary, so it may be a variable rather
		// than a literal index.
		int index = ((IValue)m_params.get(1)).getDictionaryValue(context).asInteger();
		try {
			dictionary.setCurrentItem(fetchName, index);
		} catch (NoSuchElementException nsee) {
			// Fall back to the first item and report the failed alignment
			dictionary.setCurrentItem(fetchName, 1);
			status = -2;
		}  
		// Written directly to SYSTEM.LIST_STATUS, and the list count is left unchanged.
		dictionary.getItem("SYSTEM", "LIST_STATUS").setValue(status);
	}
}
