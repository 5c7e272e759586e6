/*
 * Holds one placeholder entry of a PlaceholderString: the value and the dictionary name passed
 * with it to addPlaceholder.
 */
package com.norlabex.pk.tpl.types.conditions;

import com.norlabex.common.tpl.parser.interfaces.IDictionaryName;
import com.norlabex.pk.tpl.dictionary.IDictionaryValue;

public class ValueProperties {
	public IDictionaryValue value;
	public IDictionaryName nameOfExampleUnderlyingType;
}
