package com.norlabex.common.util.logging;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.j2ee.utils.LogLevel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A log that hands every entry to each of its logs, each of which applies its own threshold.
 */
public class LogMultiplexer extends BaseLog
{
	private final List<ILog> logs = new CopyOnWriteArrayList<ILog>();

	public void add(ILog log)
	{
		logs.add(log);
	}

	@Override
	public boolean isEnabledFor(LogLevel level)
	{
		return true;
	}

	@Override
	public void makeEntry(LogLevel level, String msg)
	{
		makeEntry(level, null, null, msg);
	}

	@Override
	public void makeEntry(LogLevel level, String key, Object[] args, String pattern)
	{
		for (ILog log : logs)
		{
			hand(log, level, key, args, pattern);
		}
	}

	/** Hands one entry to a log at its level; the log applies its own threshold. */
	static void hand(ILog log, LogLevel level, String key, Object[] args, String pattern)
	{
		switch (level)
		{
			case TRACE:
				log.asTrace(key, args, pattern);
				break;
			case DEBUG:
				log.asDebug(key, args, pattern);
				break;
			case INFO:
				log.asInfo(key, args, pattern);
				break;
			case WARNING:
				log.asWarning(key, args, pattern);
				break;
			case ERROR:
				log.asError(key, args, pattern);
				break;
			default:
				log.asFatal(key, args, pattern);
		}
	}

	/** The path of the first log. */
	@Override
	public String getLogPath()
	{
		return (!logs.isEmpty() && logs.get(0) instanceof BaseLog) ? ((BaseLog) logs.get(0)).getLogPath() : "";
	}

	/** The threshold of the first log. */
	@Override
	public String getThreshold()
	{
		return logs.isEmpty() ? super.getThreshold() : logs.get(0).getThreshold();
	}

	@Override
	public void setThreshold(String level)
	{
		for (ILog log : logs)
		{
			log.setThreshold(level);
		}
	}

	@Override
	public void close()
	{
		for (ILog log : logs)
		{
			log.close();
		}
	}

	@Override
	public void closeRemoteLoggers()
	{
		for (ILog log : logs)
		{
			log.closeRemoteLoggers();
		}
	}
}
