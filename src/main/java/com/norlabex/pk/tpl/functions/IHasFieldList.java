package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.dictionary.Dictionary;

/**
 * Implemented by statements that take a list of fields defined in a dictionary.
 */
public interface IHasFieldList
{
	/**
	 * Adds a named variable to the list of fields.
	 * @param dictionary Context for variable
	 * @param fieldName Fully qualified variable name
	 */
	public void addField(Dictionary dictionary, String fieldName);
}
