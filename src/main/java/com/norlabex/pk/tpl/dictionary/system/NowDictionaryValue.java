package com.norlabex.pk.tpl.dictionary.system;

import java.util.Calendar;
import java.util.Date;

/**
 * Global variable that returns the current date and time.
 */

@SuppressWarnings("serial")
public class NowDictionaryValue extends SystemDateDictionaryValue
{
	/**
	 * The Calendar round trip yields the same instant as newDate, which subclasses can override to
	 * fix the time.
	 */
	protected Date getDateValue()
	{
		Date now = newDate();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(now);
		return calendar.getTime();
	}

}
