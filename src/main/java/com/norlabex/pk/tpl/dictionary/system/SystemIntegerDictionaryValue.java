/*
 * Base for integer variables that report non-null, with values supplied by subclass asInteger
 * overrides.
 */
package com.norlabex.pk.tpl.dictionary.system;

import com.norlabex.pk.tpl.dictionary.IntegerDictionaryValue;
import com.norlabex.pk.tpl.types.TplException;

/**
 * Read-only integer variable.
 */

@SuppressWarnings("serial")
public class SystemIntegerDictionaryValue extends IntegerDictionaryValue
{
	public boolean isNull()
	{
		return false;
	}

	/**
	 * The number is never stored; the read-only handler is called.
	 */
	public void setValueAsNumber(double number) throws TplException
	{
		handleAssignmentToReadonlyField();
	}
}
