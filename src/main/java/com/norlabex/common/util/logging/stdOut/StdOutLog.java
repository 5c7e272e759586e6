/*
 * Prints each entry on standard output as its level, a space and the message, with no threshold
 * check.
 */
package com.norlabex.common.util.logging.stdOut;

import com.norlabex.common.util.logging.BaseLog;
import com.norlabex.j2ee.utils.LogLevel;

/**
 * A log that prints its entries on standard output.
 */
public class StdOutLog extends BaseLog
{
	@Override
	public void makeEntry(LogLevel level, String msg)
	{
		System.out.println(level + " " + msg);
	}

	@Override
	public void makeEntry(LogLevel level, String key, Object[] args, String pattern)
	{
		// Keyed entries become one message through the base class's format, then print like plain
		// ones.
		makeEntry(level, format(key, args, pattern));
	}

	@Override
	public String getLogPath()
	{
		return "stdout";
	}
}
