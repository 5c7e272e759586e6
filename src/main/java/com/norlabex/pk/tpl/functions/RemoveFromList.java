/*
 * Runs REMOVE_FROM_LIST, which removes the current record from the fetch named by parameter 0 and
 * then recomputes that fetch's list count in the dictionary.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;

import java.util.NoSuchElementException;

public class RemoveFromList extends CallStatement {
	public RemoveFromList() {
		super("REMOVE_FROM_LIST");
	}

	public void execute(ITplContext context) throws TplException {
		Dictionary dictionary = context.getDictionary();

		String fetchName = getParamAsString(context, 0);

		try {
			dictionary.removeRecordInFetch(fetchName);
		} catch (NoSuchElementException e) {
			e.printStackTrace();
		}
		
		// Runs even when removal threw NoSuchElementException, which is only printed, so the count
		// is refreshed in every case.
		dictionary.setListCount(fetchName);
	}
}
