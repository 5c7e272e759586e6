/*
 * Base for date variables that report non-null and refuse assignment.
 */
package com.norlabex.pk.tpl.dictionary.system;

import com.norlabex.pk.tpl.dictionary.DateDictionaryValue;
import com.norlabex.pk.tpl.types.TplException;

import java.util.Date;

/**
 * Read-only date variable.
 */

@SuppressWarnings("serial")
public class SystemDateDictionaryValue extends DateDictionaryValue
{
	public boolean isNull()
	{
		return false;
	}

	/**
	 * The date is never stored; handleAssignmentToReadonlyField is called instead.
	 */
	protected void setValueAsDate(Date date) throws TplException
	{
		handleAssignmentToReadonlyField();
	}

	protected Date newDate()
	{
		return new Date();
	}
}
