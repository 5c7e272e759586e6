package com.norlabex.pk.tpl.types.expressions;

import FESI.Data.ESValue;

import com.norlabex.pk.tpl.dictionary.DictionaryItem;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.ecmas.WrappedDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.NonDictionaryValue;
import com.norlabex.pk.tpl.types.TplException;

/**
 * An operation inside an expression, such as I * 3 in TOTAL = TOTAL + I * 3: its statement is
 * evaluated, whenever the value is read, into an item of the type of the statement's result.
 */
public class ExpressionValue extends NonDictionaryValue
{
	private final DualValueExpressionStatement m_statement;

	public ExpressionValue(DualValueExpressionStatement statement)
	{
		m_statement = statement;
	}

	private DictionaryItem evaluate(ITplContext context) throws TplException
	{
		DictionaryValue type = context.getDictionary().getItem(m_statement.m_result).getCurrentValue();
		DictionaryItem item = new DictionaryItem((DictionaryValue) type.clone());
		m_statement.executeExternalResult(context, item);
		return item;
	}

	public DictionaryValue getDictionaryValue(ITplContext context) throws TplException
	{
		return evaluate(context).getCurrentValue();
	}

	public ESValue getParameterValue(ITplContext context) throws TplException
	{
		return new WrappedDictionaryItem(evaluate(context));
	}

	public boolean isField()
	{
		return false;
	}

	public boolean isLiteralNull(ITplContext context)
	{
		return false;
	}

	public String toString()
	{
		return "(" + m_statement.m_value1 + m_statement.getOperationName() + " " + m_statement.m_value2 + ")";
	}
}
