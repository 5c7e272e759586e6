/*
 * Greater-or-equal condition rendered as " >= ". A null left side passes only when compareTo
 * reports 0, so it can match the right side but never exceed it, and comparisonToNull holds when
 * the left side is null.
 */
package com.norlabex.pk.tpl.types.conditions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;

public class GreaterOrEqualCondition extends Condition
{
	public GreaterOrEqualCondition(DictionaryName lhs, IValue rhs)
	{
		super(lhs, rhs);
	}

	@Override
	public String getOperator()
	{
		return " >= ";
	}

	@Override
	protected boolean evaluate(DictionaryValue lhsValue, DictionaryValue rhsValue)
			throws TplException
	{
		if (lhsValue.isNull())
			return (lhsValue.compareTo(rhsValue) == 0);
		else
			return (lhsValue.compareTo(rhsValue) >= 0);
	}

	@Override
	public boolean comparisonToNull(boolean lhsIsNull)
	{
		return lhsIsNull;
	}
}
