/*
 * Tests that the left dictionary value orders at or below the right one, rendered as "<=".
 */
package com.norlabex.pk.tpl.types.conditions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;

public class LessOrEqualCondition extends Condition {
	public LessOrEqualCondition(DictionaryName lhs, IValue rhs) {
		super(lhs, rhs);
	}

	@Override
	public String getOperator() {
		return " <= ";
	}

	protected boolean evaluate(DictionaryValue lhsValue, DictionaryValue rhsValue) throws TplException {
		// A null left-hand side only passes when it compares equal to the right-hand side.
		if (lhsValue.isNull()) {
			return (lhsValue.compareTo(rhsValue) == 0);
		}

		return (lhsValue.compareTo(rhsValue) <= 0);
	}

	/**
	 * Against a null, "<=" holds only when the left side is itself null, the same outcome as the
	 * equal case.
	 */
	@Override
	public boolean comparisonToNull(boolean lhsIsNull) {
		return lhsIsNull;
	}
}
