/*
 * Tests that the left dictionary value does not match the right pattern, rendered as "NOT LIKE".
 */
package com.norlabex.pk.tpl.types.conditions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;

public class NotMatchesCondition extends Condition {
	public NotMatchesCondition(DictionaryName lhs, IValue rhs) {
		super(lhs, rhs);
	}

	@Override
	public String getOperator() {
		return " NOT LIKE ";
	}

	protected boolean evaluate(DictionaryValue lhsValue, DictionaryValue rhsValue) throws TplException {
		return (!lhsValue.isMatch(rhsValue));
	}

	/**
	 * Not matching a null holds only when the left side is non-null.
	 */
	@Override
	public boolean comparisonToNull(boolean lhsIsNull) {
		return !lhsIsNull;
	}
}
