/*
 * Holds one threshold and gates every entry on it. Each asX call goes through a private log
 * method, which asks isEnabledFor and only then calls makeEntry. Plain messages and stack traces
 * reach the one-string makeEntry, while keyed calls reach the four-argument one untouched, and
 * format joins key and pattern for sinks that want text. isEnabledFor is public, so a subclass
 * that overrides it changes which entries pass, as LogMultiplexer does by letting all through.
 */
package com.norlabex.common.util.logging;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.j2ee.utils.LogLevel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;

/**
 * The level handling shared by every log: each entry at or above the threshold goes to makeEntry,
 * which a subclass writes to its sink.
 */
public abstract class BaseLog implements ILog
{
	/**
	 * Starts at INFO until setThreshold replaces it.
	 */
	private LogLevel threshold = LogLevel.INFO;

	/** Writes one entry that has passed the threshold. */
	public abstract void makeEntry(LogLevel level, String msg);

	/** Writes one keyed entry with its MessageFormat pattern and arguments (args may be null). */
	public abstract void makeEntry(LogLevel level, String key, Object[] args, String pattern);

	/** Where the entries go, for display. */
	public abstract String getLogPath();

	/**
	 * LogLevel is an enum, so compareTo follows its declaration order: a level passes when it is
	 * declared at or after the threshold, and a null threshold lets nothing pass.
	 */
	public boolean isEnabledFor(LogLevel level)
	{
		return threshold != null && level.compareTo(threshold) >= 0;
	}

	public String getThreshold()
	{
		return threshold.name();
	}

	/**
	 * Whatever LogLevel.fromName returns becomes the threshold, a null result included.
	 */
	public void setThreshold(String level)
	{
		threshold = LogLevel.fromName(level);
	}

	public void close()
	{
	}

	public void closeRemoteLoggers()
	{
	}

	/**
	 * Goes through the same WARNING gate as asWarning, with the text prefixed, so it is dropped
	 * whenever WARNING does not pass.
	 */
	public void as_deprecated(String msg)
	{
		log(LogLevel.WARNING, "Deprecated: " + msg);
	}

	public void asTrace(String msg) { log(LogLevel.TRACE, msg); }
	public void asTrace(Throwable t) { log(LogLevel.TRACE, t); }
	/**
	 * The key-and-message forms pass the message as the pattern with null arguments, so format
	 * keeps it as written and braces in it are not read as placeholders; the same holds at every
	 * level below.
	 */
	public void asTrace(String key, String msg) { log(LogLevel.TRACE, key, null, msg); }
	/**
	 * The one- and two-argument forms wrap their arguments in a new array before the gate, so the
	 * array is built even when the entry is dropped.
	 */
	public void asTrace(String key, Object arg0, String pattern) { log(LogLevel.TRACE, key, new Object[] {arg0}, pattern); }
	public void asTrace(String key, Object arg0, Object arg1, String pattern) { log(LogLevel.TRACE, key, new Object[] {arg0, arg1}, pattern); }
	public void asTrace(String key, Object[] args, String pattern) { log(LogLevel.TRACE, key, args, pattern); }

	public void asDebug(String msg) { log(LogLevel.DEBUG, msg); }
	public void asDebug(Throwable t) { log(LogLevel.DEBUG, t); }
	public void asDebug(String key, String msg) { log(LogLevel.DEBUG, key, null, msg); }
	public void asDebug(String key, Object arg0, String pattern) { log(LogLevel.DEBUG, key, new Object[] {arg0}, pattern); }
	public void asDebug(String key, Object arg0, Object arg1, String pattern) { log(LogLevel.DEBUG, key, new Object[] {arg0, arg1}, pattern); }
	public void asDebug(String key, Object[] args, String pattern) { log(LogLevel.DEBUG, key, args, pattern); }

	public void asInfo(String msg) { log(LogLevel.INFO, msg); }
	public void asInfo(Throwable t) { log(LogLevel.INFO, t); }
	public void asInfo(String key, String msg) { log(LogLevel.INFO, key, null, msg); }
	public void asInfo(String key, Object arg0, String pattern) { log(LogLevel.INFO, key, new Object[] {arg0}, pattern); }
	public void asInfo(String key, Object arg0, Object arg1, String pattern) { log(LogLevel.INFO, key, new Object[] {arg0, arg1}, pattern); }
	public void asInfo(String key, Object[] args, String pattern) { log(LogLevel.INFO, key, args, pattern); }

	public void asWarning(String msg) { log(LogLevel.WARNING, msg); }
	public void asWarning(Throwable t) { log(LogLevel.WARNING, t); }
	public void asWarning(String key, String msg) { log(LogLevel.WARNING, key, null, msg); }
	public void asWarning(String key, Object arg0, String pattern) { log(LogLevel.WARNING, key, new Object[] {arg0}, pattern); }
	public void asWarning(String key, Object arg0, Object arg1, String pattern) { log(LogLevel.WARNING, key, new Object[] {arg0, arg1}, pattern); }
	public void asWarning(String key, Object[] args, String pattern) { log(LogLevel.WARNING, key, args, pattern); }

	public void asError(String msg) { log(LogLevel.ERROR, msg); }
	public void asError(Throwable t) { log(LogLevel.ERROR, t); }
	public void asError(String key, String msg) { log(LogLevel.ERROR, key, null, msg); }
	public void asError(String key, Object arg0, String pattern) { log(LogLevel.ERROR, key, new Object[] {arg0}, pattern); }
	public void asError(String key, Object arg0, Object arg1, String pattern) { log(LogLevel.ERROR, key, new Object[] {arg0, arg1}, pattern); }
	public void asError(String key, Object[] args, String pattern) { log(LogLevel.ERROR, key, args, pattern); }

	public void asFatal(String msg) { log(LogLevel.FATAL, msg); }
	public void asFatal(Throwable t) { log(LogLevel.FATAL, t); }
	public void asFatal(String key, String msg) { log(LogLevel.FATAL, key, null, msg); }
	public void asFatal(String key, Object arg0, String pattern) { log(LogLevel.FATAL, key, new Object[] {arg0}, pattern); }
	public void asFatal(String key, Object arg0, Object arg1, String pattern) { log(LogLevel.FATAL, key, new Object[] {arg0, arg1}, pattern); }
	public void asFatal(String key, Object[] args, String pattern) { log(LogLevel.FATAL, key, args, pattern); }

	private void log(LogLevel level, String msg)
	{
		if (isEnabledFor(level))
		{
			makeEntry(level, msg);
		}
	}

	private void log(LogLevel level, Throwable t)
	{
		if (isEnabledFor(level))
		{
			// The trace is rendered only after the gate passes, so a dropped entry never prints
			// it; a null t throws NullPointerException here.
			StringWriter trace = new StringWriter();
			t.printStackTrace(new PrintWriter(trace));
			makeEntry(level, trace.toString());
		}
	}

	private void log(LogLevel level, String key, Object[] args, String pattern)
	{
		if (isEnabledFor(level))
		{
			makeEntry(level, key, args, pattern);
		}
	}

	/**
	 * The text of a keyed entry: the key, then the pattern filled with the arguments.
	 */
	public static String format(String key, Object[] args, String pattern)
	{
		// MessageFormat runs only when there are both arguments and a pattern; for example key K1,
		// args {5} and pattern n={0} give K1 n=5, while null args give the pattern as it is.
		String text = (args == null || pattern == null) ? pattern : MessageFormat.format(pattern, args);
		// A null key gives the text alone; a null pattern with key K1 gives K1 null.
		return key == null ? text : key + " " + text;
	}

	/**
	 * The exception's class and message, followed by those of each cause.
	 */
	public static String usefulExceptionMessage(Throwable t)
	{
		StringBuilder text = new StringBuilder();
		// Walks the cause chain, stopping at null or at a cause that returns itself.
		for (Throwable cause = t; cause != null; cause = (cause.getCause() == cause) ? null : cause.getCause())
		{
			if (text.length() > 0)
			{
				text.append(" caused by ");
			}
			// An IOException with message disk, caused by a RuntimeException with message x, gives
			// java.io.IOException: disk caused by java.lang.RuntimeException: x; a null message
			// shows as null.
			text.append(cause.getClass().getName()).append(": ").append(cause.getMessage());
		}
		return text.toString();
	}
}
