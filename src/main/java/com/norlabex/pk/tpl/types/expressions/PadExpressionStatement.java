/*
 * Concatenates the two operands as strings, appending the right operand unchanged to the left and
 * storing the joined text. No target length or repetition is applied, so "AB" PAD "  " gives "AB
 * ".
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.PlaceholderString;

public class PadExpressionStatement extends DualValueExpressionStatement{
	
	public PadExpressionStatement(DictionaryName result, IValue value1) {
		super(result, value1);
	}

	protected String getOperationName() {
		return " PAD";
	}

	protected void perform(IDictionaryItem result, 	Operation operation, 
			ITplContext context) throws TplException{
		// Both operands are read as strings through the base-class helpers, which also receive the
		// result item.
		String text = getLhsAsString(result, context);
		String padding = getRhsAsString(result, context);
		result.setValue(text + padding);
	}
	
	public PlaceholderString asPlaceholderForUpdate(ITplContext context)
			throws TplException {
		throw new TplException("asPlaceholderForUpdate not supported.");
	}
  
	protected String getOperator(){
		return null;
	}
}
