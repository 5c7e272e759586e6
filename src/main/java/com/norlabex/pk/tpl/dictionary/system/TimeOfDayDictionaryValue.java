package com.norlabex.pk.tpl.dictionary.system;

import com.norlabex.systemProperties.SystemProperties;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Global variable that returns the current time, formatted with the configured time format.
 */

@SuppressWarnings("serial")
public class TimeOfDayDictionaryValue extends SystemStringDictionaryValue
{

	/**
	 * The pattern is read from "kernel.tpl.timeformat" once, when the instance is created.
	 */
	private SimpleDateFormat m_format = new SimpleDateFormat(SystemProperties.getInstance().getValue(
			"kernel.tpl.timeformat"));

	public String asString()
	{
		Date now = newDate();
		return m_format.format(now);
	}
}
