/*
 * Day-length constants, plus a parser that turns clock text into a total number of seconds.
 */
package com.norlabex.pk.tpl.util;

public abstract class DateTime
{
	public static final int SECS_PER_DAY = 60 * 60 * 24;
	public static final long MILLIS_PER_DAY = SECS_PER_DAY * 1000L;
	
	public static int timeToSeconds(String string)
	{
		int seconds = 0;
		if (string != null && string.trim().length() > 0)
		{
			// Any non-digit separates hours, minutes and seconds, so "1:30:15" gives 3600+1800+15
			// = 5415. Null or blank text gives 0.
			String[] parts = string.split("[^0-9]");
			if (parts.length > 0)
			{
				seconds = Integer.parseInt(parts[0]) * 3600;
				if (parts.length > 1)
				{
					seconds += Integer.parseInt(parts[1]) * 60;
					if (parts.length > 2)
					{
						seconds += Integer.parseInt(parts[2]);
					}
				}
			}
		}
		return seconds;
	}
}
