package com.norlabex.pk.tpl.functions;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;
import com.norlabex.pk.tpl.types.TplException;

/**
 * Stylesheet implementation of ToggleListItem
 */
public class ToggleListItem extends ListSelectStatement {
	public ToggleListItem() {
		super("TOGGLE_LIST_ITEM");
	}
	/**
	 * Toggles the selection of the current item of the given fetch.
	 * @param fetch FetchPrototype
	 */
	@Override
	protected void performSelectorOperation(FetchPrototype fetch) throws TplException {
		try {
			fetch.toggleCurrentItem();
		} catch (EcmaScriptException e) {
			throw new TplException("Cannot toggle selection", e);
		}
	}
}
