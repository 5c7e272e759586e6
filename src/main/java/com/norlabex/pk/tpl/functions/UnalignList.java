package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;

/**
 * UNALIGN_LIST - Stylesheet implementation function to remove 
 * the supplied list of fetch name's alignment. 
 */
public class UnalignList extends CallStatement {
	public UnalignList() {
		super("UNALIGN_LIST");
	}
	/**
	 * Removes the alignment of the fetch named by the first parameter.
	 * @param context com.norlabex.pk.tpl.interfaces.ITplContext
	 */
	@Override
	public void execute(ITplContext context) throws TplException {
		Dictionary dictionary = context.getDictionary();
		String fetchName = getParamAsString(context, 0);
		dictionary.unalignFetch(fetchName);
	}
}
