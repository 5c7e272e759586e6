package com.norlabex.pk.tpl.dictionary.system;

import java.util.Calendar;

/**
 * Global variable that returns the current hour of the day.
 */

@SuppressWarnings("serial")
public class HourOfDayDictionaryValue extends SystemCalendarIntegerDictionaryValue
{
	/**
	 * Values run 0 to 23 on a 24-hour clock, for example 15 at 3 pm.
	 */
	public HourOfDayDictionaryValue()
	{
		super(Calendar.HOUR_OF_DAY);
	}

}
