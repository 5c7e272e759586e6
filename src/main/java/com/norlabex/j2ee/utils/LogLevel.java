package com.norlabex.j2ee.utils;

/**
 * The levels of an ILog, lowest first.
 */
public enum LogLevel
{
	TRACE, DEBUG, INFO, WARNING, ERROR, FATAL;

	/**
	 * @throws IllegalArgumentException when the name is not a level
	 */
	public static LogLevel fromName(String name)
	{
		if (name == null)
		{
			throw new IllegalArgumentException("No log level given");
		}
		return valueOf(name.trim().toUpperCase());
	}
}
