package com.norlabex.common.util.logging;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.j2ee.utils.LogLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the place of the platform's general log (ShipsLog.out) in a test, from its creation until
 * it is closed, and keeps the entries written to it that start with a prefix.
 */
public class CapturedLog extends BaseLog implements AutoCloseable
{
	private final ILog replaced = ShipsLog.out;

	private final String prefix;

	private final List<String> entries = new ArrayList<String>();

	public CapturedLog(String prefix)
	{
		this.prefix = prefix;
		setThreshold("INFO");
		ShipsLog.out = this;
	}

	public synchronized List<String> getEntries()
	{
		return new ArrayList<String>(entries);
	}

	@Override
	public synchronized void makeEntry(LogLevel level, String msg)
	{
		if (msg.startsWith(prefix))
		{
			entries.add(msg);
		}
	}

	@Override
	public void makeEntry(LogLevel level, String key, Object[] args, String pattern)
	{
	}

	@Override
	public String getLogPath()
	{
		return null;
	}

	@Override
	public void close()
	{
		ShipsLog.out = replaced;
	}
}
