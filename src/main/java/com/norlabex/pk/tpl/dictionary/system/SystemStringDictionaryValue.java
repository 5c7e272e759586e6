/*
 * Base for string variables that report non-null and block assignment through setValueAsString.
 */
package com.norlabex.pk.tpl.dictionary.system;

import com.norlabex.pk.tpl.dictionary.StringDictionaryValue;
import com.norlabex.pk.tpl.types.TplException;

import java.util.Date;

/**
 * Read-only string variable.
 */

@SuppressWarnings("serial")
public class SystemStringDictionaryValue extends StringDictionaryValue
{
	/**
	 * Seeds a value through the parent setter, bypassing the read-only override below; a
	 * TplException is only printed.
	 */
	protected void setInitialValue(String value)
	{
		try
		{
			super.setValueAsString(value);
		} catch (TplException e)
		{
			e.printStackTrace();
		}
	}

	public boolean isNull()
	{
		return false;
	}

	protected Date newDate()
	{
		return new Date();
	}

	public void setValueAsString(String value) throws TplException
	{
		// cannot set... the value is read-only
		handleAssignmentToReadonlyField();
	}

}
