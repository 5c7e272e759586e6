/*
 * Joins two conditions with AND. Evaluation short-circuits, so the right side is not evaluated,
 * against the context or a memory table row, once the left side is false. It renders as " AND "
 * and rebuilds pruned subconditions as another AND.
 */
package com.norlabex.pk.tpl.types.conditions;

import com.norlabex.pk.tpl.dictionary.ITableRow;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

public class ComplexAndCondition extends ComplexCondition {
	public ComplexAndCondition(ICondition lhs, ICondition rhs) {
		super(lhs, rhs);
	}

	public boolean evaluate(ITplContext context) throws TplException {
		return m_lhs.evaluate(context)
		  && m_rhs.evaluate(context);
	}

	protected String getConjunction() {
		return " AND ";
	}

	public String getOperator() {
		return getConjunction();
	}

	public boolean memoryTableEvaluate(ITableRow tableRow, ITplContext context)
	  throws TplException {
		return m_lhs.memoryTableEvaluate(tableRow, context)
		  && m_rhs.memoryTableEvaluate(tableRow, context);
	}

    public ICondition createNewCondition(ICondition lhs, ICondition rhs)
    {
        return new ComplexAndCondition(lhs, rhs);
    }
}
