/*
 * Tests two dictionary values for inequality, rendered as "<>", and uses "is not" when the right
 * side is null.
 */
package com.norlabex.pk.tpl.types.conditions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;

public class InequalityCondition extends SemblanceCondition {

	public InequalityCondition(DictionaryName lhs, IValue rhs) {
		super(lhs, rhs);
	}

	protected boolean evaluate(DictionaryValue lhsValue, DictionaryValue rhsValue) throws TplException {
		return (!lhsValue.isEqual(rhsValue));
	}

	@Override
	public String getOperator() {
		return " <> ";
	}

	@Override
	protected String getNullOperator() {
		return " is not ";
	}

	/**
	 * Against a null, inequality holds exactly when the left side is not null.
	 */
	@Override
	public boolean comparisonToNull(boolean lhsIsNull) {
		return (!lhsIsNull);
	}
}
