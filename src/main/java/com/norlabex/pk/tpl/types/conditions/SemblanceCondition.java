/*
 * Base for equality-style conditions whose fetch text needs a separate form when the right side is
 * null. Each subclass supplies getNullOperator, and toFetchCondition picks between that null form
 * and the inherited comparison.
 */
package com.norlabex.pk.tpl.types.conditions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;

public abstract class SemblanceCondition extends Condition {
	public SemblanceCondition(DictionaryName lhs, IValue rhs) {
		super(lhs, rhs);
	}

	abstract protected String getNullOperator();

	@Override
	public PlaceholderString toFetchCondition(PlaceholderString fetchCondition, ITplContext context)
	        throws TplException {
		// In this branch no placeholder value is added; for InequalityCondition the text is the
		// left name followed by " is not NULL".
		if (m_rhs.getDictionaryValue(context).isNull()) {
			// A null right-hand side is tested with the null operator instead of the comparison.
			fetchCondition.append(m_lhs.toString()).append(getNullOperator()).append("NULL");
			return fetchCondition;
		}

		return super.toFetchCondition(fetchCondition, context);
	}
}
