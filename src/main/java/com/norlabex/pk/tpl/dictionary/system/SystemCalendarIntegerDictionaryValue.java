/*
 * Builds a fresh Gregorian calendar from newDate on each read and returns the field chosen by the
 * subclass constructor.
 */
package com.norlabex.pk.tpl.dictionary.system;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Read-only integer variable that returns a field of the current date.
 */

@SuppressWarnings("serial")
public class SystemCalendarIntegerDictionaryValue extends SystemIntegerDictionaryValue
{
	private int m_field;

	protected SystemCalendarIntegerDictionaryValue(int field)
	{
		m_field = field;
	}

	/**
	 * Overridable time source that asInteger reads the field from.
	 */
	protected Date newDate()
	{
		return new Date();
	}

	public int asInteger()
	{
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(newDate());
		return calendar.get(m_field);
	}
}
