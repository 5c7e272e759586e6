package com.norlabex.common.util.logging.jdbc;

/**
 * A delayed log that keeps what is added, in order, as text.
 */
public class DelayedLog implements IDelayedLog
{
	private final StringBuilder text = new StringBuilder();

	public void clear()
	{
		text.setLength(0);
	}

	public void add(float theFloat)
	{
		text.append(theFloat);
	}

	public void add(double theDouble)
	{
		text.append(theDouble);
	}

	public void add(long theLong)
	{
		text.append(theLong);
	}

	public void add(int integ)
	{
		text.append(integ);
	}

	public void add(Object obj)
	{
		text.append(obj);
	}

	@Override
	public String toString()
	{
		return text.toString();
	}
}
