/*
 * Tests that the left dictionary value orders strictly below the right one, rendered as "<".
 */
package com.norlabex.pk.tpl.types.conditions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;

public class LessThanCondition extends Condition implements ICondition {
	public LessThanCondition(DictionaryName lhs, IValue rhs) {
		super(lhs, rhs);
	}

	@Override
	public String getOperator() {
		return " < ";
	}

	protected boolean evaluate(DictionaryValue lhsValue, DictionaryValue rhsValue) throws TplException {
		// A null left-hand side never passes.
		if (lhsValue.isNull()) {
			return false;
		}

		return (lhsValue.compareTo(rhsValue) < 0);
	}

	/**
	 * Strict less-than never holds against a null, whatever the left side is, so this ignores
	 * lhsIsNull.
	 */
	@Override
	public boolean comparisonToNull(boolean lhsIsNull) {
		return false;
	}
}
