package com.norlabex.common.interfaces;

/**
 * A named log with a level threshold. Each level takes a plain message, an exception, a message
 * key with a message, or a message key with arguments and a MessageFormat pattern ({0}, {1}, ...).
 */
public interface ILog
{
	void asTrace(String msg);
	void asTrace(Throwable t);
	void asTrace(String key, String msg);
	void asTrace(String key, Object arg0, String pattern);
	void asTrace(String key, Object arg0, Object arg1, String pattern);
	void asTrace(String key, Object[] args, String pattern);

	void asDebug(String msg);
	void asDebug(Throwable t);
	void asDebug(String key, String msg);
	void asDebug(String key, Object arg0, String pattern);
	void asDebug(String key, Object arg0, Object arg1, String pattern);
	void asDebug(String key, Object[] args, String pattern);

	void asInfo(String msg);
	void asInfo(Throwable t);
	void asInfo(String key, String msg);
	void asInfo(String key, Object arg0, String pattern);
	void asInfo(String key, Object arg0, Object arg1, String pattern);
	void asInfo(String key, Object[] args, String pattern);

	void asWarning(String msg);
	void asWarning(Throwable t);
	void asWarning(String key, String msg);
	void asWarning(String key, Object arg0, String pattern);
	void asWarning(String key, Object arg0, Object arg1, String pattern);
	void asWarning(String key, Object[] args, String pattern);

	void asError(String msg);
	void asError(Throwable t);
	void asError(String key, String msg);
	void asError(String key, Object arg0, String pattern);
	void asError(String key, Object arg0, Object arg1, String pattern);
	void asError(String key, Object[] args, String pattern);

	void asFatal(String msg);
	void asFatal(Throwable t);
	void asFatal(String key, String msg);
	void asFatal(String key, Object arg0, String pattern);
	void asFatal(String key, Object arg0, Object arg1, String pattern);
	void asFatal(String key, Object[] args, String pattern);

	/** Logs the use of a deprecated feature. */
	void as_deprecated(String msg);

	/** The name of the lowest level that is written. */
	String getThreshold();

	/** @throws IllegalArgumentException when the level is not a known level name */
	void setThreshold(String level);

	/** Closes the log's own output. */
	void close();

	/** Closes the loggers that forward entries to other parties (such as a debugger). */
	void closeRemoteLoggers();
}
