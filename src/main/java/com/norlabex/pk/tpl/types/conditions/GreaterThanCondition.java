/*
 * Strict greater-than condition rendered as " > ". A null left side always fails, any other side
 * needs a positive compareTo, and comparisonToNull returns false regardless of lhsIsNull.
 */
package com.norlabex.pk.tpl.types.conditions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;

public class GreaterThanCondition extends Condition
{
	public GreaterThanCondition(DictionaryName lhs, IValue rhs)
	{
		super(lhs, rhs);
	}

	@Override
	protected boolean evaluate(DictionaryValue lhsValue, DictionaryValue rhsValue)
			throws TplException
	{
		// When the left side is null, it is never strictly greater than the right side.
		if (lhsValue.isNull())
			return false;
		else
			return (lhsValue.compareTo(rhsValue) > 0);
	}

	@Override
	public String getOperator()
	{
		return " > ";
	}

	@Override
	public boolean comparisonToNull(boolean lhsIsNull)
	{
		return false;
	}
}
