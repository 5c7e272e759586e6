/*
 * Turns the calendar day-of-week field into a weekday number, from 0 for Sunday to 6 for Saturday.
 */
package com.norlabex.pk.tpl.dictionary.system;

import java.util.Calendar;

/**
 *
 * 	Global variable that returns the weekday (0 = sunday, 6 = saturday). 
 *
 */

@SuppressWarnings("serial")
public class CurrentWeekdayDictionaryValue extends SystemCalendarIntegerDictionaryValue
{
	/**
	 * Indexed by Calendar constants 1 to 7, leaving slot 0 unused; Calendar.MONDAY, value 2, maps
	 * to 1.
	 */
	private static int[] s_mapping = new int[8];

	public CurrentWeekdayDictionaryValue()
	{
		super(Calendar.DAY_OF_WEEK);
		s_mapping[Calendar.SUNDAY] = 0;
		s_mapping[Calendar.MONDAY] = 1;
		s_mapping[Calendar.TUESDAY] = 2;
		s_mapping[Calendar.WEDNESDAY] = 3;
		s_mapping[Calendar.THURSDAY] = 4;
		s_mapping[Calendar.FRIDAY] = 5;
		s_mapping[Calendar.SATURDAY] = 6;
	}

	public int asInteger()
	{
		return s_mapping[super.asInteger()];
	}
}
