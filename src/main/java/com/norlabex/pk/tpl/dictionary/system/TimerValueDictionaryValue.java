package com.norlabex.pk.tpl.dictionary.system;

/**
 *
 * 	Global variable that reflects how much time has elapsed since the
 * timer was last reset.
 *
 */

@SuppressWarnings("serial")
public class TimerValueDictionaryValue extends SystemIntegerDictionaryValue
{
	private long m_timerValue = 0;
	/**
	 * Causes the timer to start again.
	 */
	public void reset()
	{
		m_timerValue = currentTimeMillis();
	}

	protected long currentTimeMillis()
	{
		return System.currentTimeMillis();
	}

	/**
	 * Returns the number of microseconds that have elapsed since the timer value
	 * was last reset.
	 */
	public int asInteger()
	{
		long newTime = currentTimeMillis();
		// Milliseconds times 1000. For example, 2 ms elapsed gives 2000.
		return (int) Math.min((newTime - m_timerValue) * 1000, Integer.MAX_VALUE);

	}
}
