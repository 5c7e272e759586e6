/*
 * Base for one-argument string functions; supplies the function-call form of toString.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.types.IValue;

public abstract class GtStringSingleValue extends SingleValueExpressionStatement
{
	public GtStringSingleValue(DictionaryName result, IValue value)
	{
		super(result, value);
	}

	public String toString()
	{
		StringBuffer result = new StringBuffer(134);
		// Produces text such as R = GT_STRING.TO_UPPER(V).
		result.append(m_result.toString()).append(" = ").append(getOperationName()).append('(');
		result.append(m_value.toString()).append(')');
		return result.toString();
	}	
}
