/*
 * Implements the SELECT_LIST_ITEM selector hook, which selects the fetch's current item and
 * rewraps any EcmaScriptException as a TplException.
 */
package com.norlabex.pk.tpl.functions;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;
import com.norlabex.pk.tpl.types.TplException;

public class SelectListItem extends ListSelectStatement {
	public SelectListItem() {
		super("SELECT_LIST_ITEM");
	}

	protected void performSelectorOperation(FetchPrototype fetch)
			throws TplException {
		try {
			fetch.selectCurrentItem();
		} catch (EcmaScriptException e) {
			throw new TplException("Could not select list item", e);
		}
	}
}
