/*
 * Raises the first operand to the power of the second and stores Math.pow's double result. This
 * happens regardless of the operation argument, so the result type does not change the arithmetic.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.PlaceholderString;

public class PowerExpressionStatement extends DualValueExpressionStatement{
	
	public PowerExpressionStatement(DictionaryName result, IValue value1) {
		super(result, value1);
	}

	protected String getOperationName(){
		return " ^";
	}

	protected void perform(IDictionaryItem result, Operation operation, 
			ITplContext context) throws TplException {
		// Both operands are read as doubles. For example, 2 and 0.5 give about 1.414, and a
		// negative base with a fractional exponent gives NaN.
		double base = m_value1.getDictionaryValue(context).asNumber();	
		double exponent = m_value2.getDictionaryValue(context).asNumber();
		result.setValue(Math.pow(base, exponent));
	}
	
  public PlaceholderString asPlaceholderForUpdate(ITplContext context) throws TplException {
    throw new TplException("asPlaceholderForUpdate not supported.");
  }
	
	protected String getOperator(){
		return " ^ ";
	}
}
