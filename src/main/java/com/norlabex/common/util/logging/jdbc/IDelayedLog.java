package com.norlabex.common.util.logging.jdbc;

/**
 * A log that collects the values a JDBC operation handles, to be written out
 * only when it is needed (for example when the operation fails); its text is
 * given by toString().
 */
public interface IDelayedLog
{
	public void clear();

	public void add(float theFloat);

	public void add(double theDouble);

	public void add(long theLong);

	public void add(int integ);

	public void add(Object obj);
}
