/*
 * execute evaluates parameter 0 as a fetch name, calls the subclass placement hook once, then
 * calls the step hook while the condition is present and evaluates false. Success leaves status 1.
 * A NoSuchElementException from either hook stops the loop, giving -3 when the fetch is empty and
 * the subclass's failureStatus otherwise. The status is always stored through
 * setListStatusAndCount, failure included.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.common.tpl.parser.interfaces.IListOperationStatement;
import com.norlabex.common.tpl.parser.interfaces.IParsedCondition;
import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;
import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.ICondition;

import java.util.NoSuchElementException;

/**
 * FirstInList and LastInList derive from here, a loop that uses a dictionary
 * object method to initially set and then move a fetch position in one
 * direction or the other.
 */
public abstract class ListOperationStatement extends CallStatement implements IListOperationStatement
{

	/**
	 * Optional condition; when null the fetch position is not moved after
	 * the initial positioning.
	 */
	protected ICondition m_condition = null;

	protected abstract void beforeConditionMethod(Dictionary dictionary, String fetchName) throws TplException;

	protected abstract void afterConditionMethod(Dictionary dictionary, String fetchName) throws TplException;

	/**
	 * Subclasses whose hooks can throw NoSuchElementException on a non-empty fetch must override
	 * this, or the catch block in execute throws UnsupportedOperationException.
	 */
	protected int failureStatus()
	{
		throw new UnsupportedOperationException();
	}

	/**
	 * Constructor for ListOperationStatement.
	 */
	public ListOperationStatement(String functionName)
	{
		super(functionName);
	}

	public ListOperationStatement(String string, ICondition condition)
	{
		super(string);
		m_condition = condition;
	}

	/**
	 * @see com.norlabex.pk.tpl.types.CallStatement#execute(ITplContext)
	 */
	public void execute(ITplContext context) throws TplException
	{
		int status = 1;
		Dictionary dictionary = context.getDictionary();
		String fetchName = getParamAsString(context, 0);
		try
		{
			beforeConditionMethod(dictionary, fetchName);
			while (evalCondition(context))
			{
				afterConditionMethod(dictionary, fetchName);
			}
		} catch (NoSuchElementException e)
		{
			final FetchPrototype fetch = dictionary.getFetch(fetchName);
			if (fetch.size() == 0)
			{
				status = -3;
			} else
			{
				status = failureStatus();
			}
		}
		dictionary.setListStatusAndCount(fetchName, status);
	}

	public void setCondition(IParsedCondition condition)
	{
		m_condition = (ICondition) condition;
	}

	/**
	 * True means keep stepping. With no condition this is false at once, so the loop never runs; a
	 * condition that is false for the first two records gives two steps.
	 */
	protected boolean evalCondition(ITplContext context) throws TplException
	{
		return (m_condition != null) && !(m_condition.evaluate(context));
	}

	/**
	 * Produces, for example, FIRST IN params WHERE condition, adding the WHERE part only when a
	 * condition is set.
	 */
	protected String toString(String operation)
	{
		StringBuffer buffer = new StringBuffer(32);
		buffer.append(operation).append(' ');
		addParamsToBuffer(buffer, m_params);
		if (m_condition != null)
		{
			buffer.append(" WHERE ");
			buffer.append(m_condition);
		}
		return buffer.toString();
	}
}
