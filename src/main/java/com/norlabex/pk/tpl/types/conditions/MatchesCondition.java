/*
 * Tests whether the left dictionary value matches the right one as a pattern, rendered as "LIKE".
 */
package com.norlabex.pk.tpl.types.conditions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;

public class MatchesCondition extends Condition {
	public MatchesCondition(DictionaryName lhs, IValue rhs) {
		super(lhs, rhs);
	}

	@Override
	public String getOperator() {
		return " LIKE ";
	}

	protected boolean evaluate(DictionaryValue lhsValue, DictionaryValue rhsValue) throws TplException {
		return (lhsValue.isMatch(rhsValue));
	}

	/**
	 * Matching a null holds only when the left side is null too.
	 */
	@Override
	public boolean comparisonToNull(boolean lhsIsNull) {
		return lhsIsNull;
	}
}
