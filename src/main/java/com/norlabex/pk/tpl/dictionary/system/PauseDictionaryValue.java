package com.norlabex.pk.tpl.dictionary.system;

import com.norlabex.pk.tpl.dictionary.IntegerDictionaryValue;
import com.norlabex.pk.tpl.types.TplException;

/**
 * Variable that, when assigned a number of seconds, pauses for that long.
 */


@SuppressWarnings("serial")
public class PauseDictionaryValue extends IntegerDictionaryValue
{
	protected void sleep(long milliseconds)
	{
		try
		{
			Thread.sleep(milliseconds);
		} catch (InterruptedException iex)
		{
			Thread.currentThread().interrupt();
		}
	}

	public void setValueAsNumber(double number) throws TplException
	{
		long milliseconds = (long) number * 1000;
		sleep(milliseconds);
	}
}
