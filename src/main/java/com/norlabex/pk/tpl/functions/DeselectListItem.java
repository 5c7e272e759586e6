/*
 * Implements the list selection hook for DESELECT_LIST_ITEM by deselecting the fetch's current
 * item. An EcmaScriptException is rethrown as a TplException with it as the cause.
 */
package com.norlabex.pk.tpl.functions;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;
import com.norlabex.pk.tpl.types.TplException;

/*
 * Deselects a list item within a fetch. 
 */
public class DeselectListItem extends ListSelectStatement
{

	public DeselectListItem()
	{
		super("DESELECT_LIST_ITEM");
	}

	@Override
	protected void performSelectorOperation(FetchPrototype fetch) throws TplException {
		try {
			fetch.deselectCurrentItem();
		} catch (EcmaScriptException e) {
			throw new TplException("Cannot deselect item in list - object may be frozen", e);
		}
		
	}
	
}
