/*
 * Handles ALIGN_LIST by aligning the dictionary to the named fetch. It then refreshes the list
 * count and sets the list status.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;
import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;

/**
 * Action handler for <code>ALIGN_LIST</code>.
 */
public class AlignToCurrent extends CallStatement
{
	
	public AlignToCurrent()
	{
		super("ALIGN_LIST");
	}
	
	public void execute(ITplContext context) throws TplException 
	{
		Dictionary dictionary = context.getDictionary();
		String fetchName = getParamAsString(context, 0);
		dictionary.alignToFetch(fetchName);
		setStatusAndCount(dictionary, fetchName);
	}

	private void setStatusAndCount(Dictionary dictionary, String fetchName) throws TplException
	{
		// The count is refreshed before the status, even when the fetch does not exist.
		dictionary.setListCount(fetchName);
		FetchPrototype fetch = dictionary.getFetch(fetchName);
		
		// 1: loaded, -3: no such list, 0: empty list
		int status = 1;
		if (fetch == null) {
			status = -3;			
		} else if (fetch.size() == 0) {
			status = 0;
		}
		
		dictionary.setListStatus(status);
	}
}
