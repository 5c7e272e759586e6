/*
 * Places the named fetch on its first record and, while a condition is present and false, steps
 * forward, which finds the first matching record. Running past the end of a non-empty fetch gives
 * status -1.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.ICondition;

public class FirstInList extends ListOperationStatement
{

	public FirstInList()
	{
		super("FIRST_RECORD");
	}

	public FirstInList(ICondition condition)
	{
		super("FIRST_RECORD", condition);
	}

	public String toString()
	{
		return toString("FIRST IN");
	}

	protected void afterConditionMethod(Dictionary dictionary, String fetchName) throws TplException
	{
		dictionary.nextRecordInFetch(fetchName);
	}

	protected void beforeConditionMethod(Dictionary dictionary, String fetchName) throws TplException
	{
		dictionary.firstRecordInFetch(fetchName);
	}

	protected int failureStatus()
	{
		return -1;
	}

}
