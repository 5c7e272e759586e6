package com.norlabex.pk.tpl.dictionary.system;

import java.util.Calendar;
import java.util.Date;

/**
 * Global variable that returns the current date, with the time of day cleared.
 */

@SuppressWarnings("serial")
public class TodayDictionaryValue extends SystemDateDictionaryValue
{
	protected Date getDateValue()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(newDate());
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

}
