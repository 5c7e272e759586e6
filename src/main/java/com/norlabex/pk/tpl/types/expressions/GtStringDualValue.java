/*
 * Base for two-argument string functions that print as a function call rather than as an infix
 * expression, and that cannot serve as a placeholder in update SQL.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.PlaceholderString;

public abstract class GtStringDualValue extends DualValueExpressionStatement
{
	public GtStringDualValue(DictionaryName result, IValue value1, IValue value2)
	{
		super(result, value1);
		// The parent constructor takes only the first operand, so the second operand is attached
		// here.
		addSecondValue(value2);
	}

	/**
		Override to show that no operator is needed.
	*/
	protected String getOperator()
	{
		return null;
	}					 

	public String toString()
	{
		StringBuffer result = new StringBuffer(134);
		// Produces text such as R = GT_STRING.RINSTR(A, B).
		result.append(m_result.toString()).append(" = ").append(getOperationName()).append('(');
		result.append(m_value1.toString()).append(", ").append(m_value2).append(')');
		return result.toString();
	}
	
	public PlaceholderString asPlaceholderForUpdate(ITplContext context) throws TplException {
		throw new TplException("asPlaceholderForUpdate not supported.");
	}
}
