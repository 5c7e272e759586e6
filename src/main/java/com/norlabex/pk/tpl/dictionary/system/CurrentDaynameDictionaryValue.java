package com.norlabex.pk.tpl.dictionary.system;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 *
 * 	Dictionary value that returns the day of the week.
 *
 */

@SuppressWarnings("serial")
public class CurrentDaynameDictionaryValue extends SystemStringDictionaryValue
{
	// Implementaion Note:
	//		The date format of 'EEEE' will return the day of the week

	private SimpleDateFormat m_format = new SimpleDateFormat("EEEE");

	/**
	 * Formats the full weekday name in the default locale, for example "Monday". newDate comes
	 * from the superclass and can be overridden to fix the instant.
	 */
	public String asString()
	{
		Date now = newDate();
		return m_format.format(now);
	}
}
