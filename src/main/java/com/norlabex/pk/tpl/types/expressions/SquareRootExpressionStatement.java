/*
 * Takes the square root of the single operand, with separate evaluate methods for number and
 * integer result types.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.PlaceholderString;

public class SquareRootExpressionStatement extends SingleValueExpressionStatement{

	public SquareRootExpressionStatement(DictionaryName result, IValue value) {
		super(result, value);
	}
  
	protected String getOperationName() {
		return " ROOT";
	}

	/**
	 * Math.sqrt returns NaN for negative input.
	 */
	public void evaluateForNumberResult(IDictionaryItem result, ITplContext context) throws TplException{
	  result.setValue(Math.sqrt(getValue(context).asNumber()));
	}

	/**
	 * The integer operand is widened to double and the stored result is the double root; for
	 * example, 10 gives about 3.162, not 3.
	 */
	public void evaluateForIntegerResult(IDictionaryItem result, ITplContext context) throws TplException{
	  result.setValue(Math.sqrt(getValue(context).asInteger()));
	}
	
	public PlaceholderString asPlaceholderForUpdate(ITplContext context)
			throws TplException {
		throw new TplException("asPlaceholderForUpdate not supported.");
	}
}
