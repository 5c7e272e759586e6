package com.norlabex.common.util.logging;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.common.session.SessionData;
import com.norlabex.j2ee.utils.LogLevel;
import com.norlabex.systemProperties.SystemProperties;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Appender;
import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * The platform's logs, written through log4j: the shared logs below and one log per session.
 * A log goes to a file in the folder named by log.dir, or to the console when log.dir is not set.
 * What a thread logs on a shared log while it works for a session goes to that session's log file
 * too, at the session log's own threshold.
 */
public class ShipsLog extends BaseLog
{
	private static final String LAYOUT = "%d{ISO8601} %-5p [%t] %m%n";

	/** How many open logs write through each log4j logger; the last one to close removes its appenders. */
	private static final Map<Logger, Integer> openLogs = new HashMap<Logger, Integer>();

	/** The general log. */
	public static ILog out = createSharedLog("out", "cre.log");

	/** The process kernel's log. */
	public static ILog kernel = createSharedLog("kernel", "kernel.log");

	/** The log of the telephony switch (PBX) interfaces. */
	public static ILog pbx = createSharedLog("pbx", "pbx.log");

	/** The log of the stateless sessions. */
	public static ILog stateless = createSharedLog("stateless", "stateless.log");

	private static final String SESSION_LOG = "##INTERNAL_PROPERTY##PK_SESSION_LOG";

	private final Logger logger;

	/** Whether the entries also go to the log of the session the thread works for. */
	private boolean toSessionLog;

	private final String logPath;

	private boolean closed;

	protected ShipsLog(String name, String fileName)
	{
		logger = Logger.getLogger("com.norlabex.log." + name);
		logger.setAdditivity(false);
		logger.removeAllAppenders();
		logger.setLevel(Level.ALL);
		String dir = SystemProperties.getValue("log.dir");
		Appender appender = null;
		String path = "console";
		if (dir != null && fileName != null)
		{
			path = new File(dir, fileName).getPath();
			try
			{
				appender = new FileAppender(new PatternLayout(LAYOUT), path, true);
			}
			catch (IOException e)
			{
				System.err.println("Could not open log " + path + ", logging to the console: " + e);
				path = "console";
			}
		}
		if (appender == null)
		{
			appender = new ConsoleAppender(new PatternLayout(LAYOUT));
		}
		logger.addAppender(appender);
		logPath = path;
		synchronized (openLogs)
		{
			Integer open = openLogs.get(logger);
			openLogs.put(logger, open == null ? 1 : open + 1);
		}
	}

	static ShipsLog createLog(String name, String fileName, String thresholdProperty)
	{
		ShipsLog log = new ShipsLog(name, fileName);
		String threshold = SystemProperties.getValue(thresholdProperty);
		if (threshold != null)
		{
			log.setThreshold(threshold);
		}
		return log;
	}

	private static ShipsLog createSharedLog(String name, String fileName)
	{
		ShipsLog log = createLog(name, fileName, "kernel.log.threshold");
		log.toSessionLog = true;
		return log;
	}

	/**
	 * A new log for one session, named by the pattern in session.log.filename filled with the
	 * client's parameters and SESSION_ID, at the level in session.log.threshold.
	 */
	public static ILog createPKSessionLog(Map clientParams, String sessionId)
	{
		Map<String, String> values = new HashMap<String, String>();
		if (clientParams != null)
		{
			for (Object entry : clientParams.entrySet())
			{
				Map.Entry e = (Map.Entry) entry;
				values.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
			}
		}
		values.put("SESSION_ID", sessionId);
		String pattern = SystemProperties.getValue("session.log.filename");
		String fileName = pattern == null ? null : new LogPattern(pattern).toFileName(values);
		return createLog("session." + LogPattern.encode(sessionId), fileName, "session.log.threshold");
	}

	/** The path of the current session's log. */
	public static String getSessionLogPath()
	{
		Object log = SessionData.getSessionDataProperty(SESSION_LOG);
		return (log instanceof BaseLog) ? ((BaseLog) log).getLogPath() : "";
	}

	/**
	 * The log of the session the thread works for, if this log hands entries on to it: not when
	 * both write to the same place (the console).
	 */
	private ILog getSessionLog()
	{
		Object log = toSessionLog ? SessionData.getSessionDataProperty(SESSION_LOG) : null;
		boolean samePlace = log instanceof ShipsLog && ((ShipsLog) log).logPath.equals(logPath);
		return (log instanceof ILog && !samePlace) ? (ILog) log : null;
	}

	@Override
	public boolean isEnabledFor(LogLevel level)
	{
		ILog session = getSessionLog();
		return super.isEnabledFor(level) || (session != null && (!(session instanceof BaseLog) || ((BaseLog) session).isEnabledFor(level)));
	}

	@Override
	public void makeEntry(LogLevel level, String msg)
	{
		if (super.isEnabledFor(level))
		{
			logger.log(toLog4jLevel(level), msg);
		}
		ILog session = getSessionLog();
		if (session != null)
		{
			LogMultiplexer.hand(session, level, null, null, msg);
		}
	}

	@Override
	public void makeEntry(LogLevel level, String key, Object[] args, String pattern)
	{
		makeEntry(level, format(key, args, pattern));
	}

	@Override
	public String getLogPath()
	{
		return logPath;
	}

	@Override
	public void close()
	{
		synchronized (openLogs)
		{
			if (closed)
			{
				return;
			}
			closed = true;
			int open = openLogs.remove(logger) - 1;
			if (open > 0)
			{
				openLogs.put(logger, open);
			}
			else
			{
				logger.removeAllAppenders();
			}
		}
	}

	static Level toLog4jLevel(LogLevel level)
	{
		switch (level)
		{
			case TRACE:
				return Level.TRACE;
			case DEBUG:
				return Level.DEBUG;
			case INFO:
				return Level.INFO;
			case WARNING:
				return Level.WARN;
			case ERROR:
				return Level.ERROR;
			default:
				return Level.FATAL;
		}
	}
}
