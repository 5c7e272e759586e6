/*
 * Runs SORT on a fetch. The parser adds sort keys with addArg or supplies a whole list with
 * addArgList, and execute sorts the fetch named by parameter 0 by those keys and then refreshes
 * its list count. toString rebuilds the statement text from the parameters and keys.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.common.tpl.parser.interfaces.ISortArgList;
import com.norlabex.common.tpl.parser.interfaces.ISortListStatement;
import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;

public class SortListStatement extends CallStatement implements
		ISortListStatement {
	/**
	 * Starts empty so addArg works without an earlier addArgList.
	 */
	private TplSortArgList m_args = new TplSortArgList();

	public SortListStatement() {
		super("SORT");
	}

	public void execute(ITplContext context) throws TplException {
		Dictionary dictionary = context.getDictionary();

		String fetchName = getParamAsString(context, 0);

		dictionary.sort(fetchName, m_args.getArgs());
		
		// The list count is recomputed after the sort has changed the fetch.
		dictionary.setListCount(fetchName);
	}

	public void addArg(String tableField, boolean descending) {
		m_args.addArg(tableField, descending);
	}

	public void addArgList(ISortArgList argList) {
		// Replaces the current list, dropping any keys already added. The argument must be a
		// TplSortArgList.
		m_args = (TplSortArgList) argList;
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer(64);
		buffer.append("SORT "); //$NON-NLS-1$

		addParamsToBuffer(buffer, m_params);

		buffer.append(' ').append(m_args.toString());

		return buffer.toString();
	}
}
