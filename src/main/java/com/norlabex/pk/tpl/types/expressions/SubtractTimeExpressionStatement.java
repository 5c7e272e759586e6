/*
 * Date arithmetic that moves a date backwards by negating the integer operand. The shared
 * Calendar.add step then subtracts, so 3 becomes add(field, -3).
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.types.IValue;

public class SubtractTimeExpressionStatement extends TimeArithmeticExpressionStatement{
	
	public SubtractTimeExpressionStatement(DictionaryName result, IValue value1, IValue value2,	int field, String operation) {
		super(result, value1, value2, field, operation);
	}

	protected int getSignedOperand(int value) {
		return -value;
	}
}
