package com.norlabex.common.util;

import java.util.TimeZone;

/**
 * Time zones from client offsets and ids.
 */
public final class DateUtil {

	private DateUtil() {
	}

	/**
	 * @param offsetMinutes
	 *        the client's offset from UTC in minutes east (as a browser's getTimezoneOffset gives it
	 *        west, negated), e.g. 60 for UTC+1
	 * @return an id such as "GMT+01:00"
	 */
	public static String asTimeZoneID(int offsetMinutes) {
		int abs = Math.abs(offsetMinutes);
		return String.format("GMT%s%02d:%02d", offsetMinutes < 0 ? "-" : "+", abs / 60, abs % 60);
	}

	public static TimeZone asTimeZone(int offsetMinutes) {
		return TimeZone.getTimeZone(asTimeZoneID(offsetMinutes));
	}

	/**
	 * @param timeZoneID
	 *        a time zone id, or an offset in minutes
	 */
	public static TimeZone asTimeZone(String timeZoneID) {
		try {
			return asTimeZone(Integer.parseInt(timeZoneID.trim()));
		} catch (NumberFormatException e) {
			return TimeZone.getTimeZone(timeZoneID);
		}
	}
}
