package com.norlabex.common.util.logging;

import com.norlabex.j2ee.utils.LogLevel;

/**
 * A log that writes nothing. Its threshold is only remembered, whatever its text.
 */
public class NullLog extends BaseLog
{
	private String threshold = "OFF";

	@Override
	public void makeEntry(LogLevel level, String msg)
	{
	}

	@Override
	public void makeEntry(LogLevel level, String key, Object[] args, String pattern)
	{
	}

	@Override
	public boolean isEnabledFor(LogLevel level)
	{
		return false;
	}

	@Override
	public String getLogPath()
	{
		return "";
	}

	@Override
	public String getThreshold()
	{
		return threshold;
	}

	@Override
	public void setThreshold(String level)
	{
		threshold = level;
	}
}
