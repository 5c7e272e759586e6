/*
 * Subtracts the second operand from the first and stores the difference in the result item. The
 * result-type operation picks integer, floating-point, or decimal evaluation, where the decimal
 * path uses subtract.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;

public class SubtractExpressionStatement extends DualValueExpressionStatement implements IExpressionEvaluator{
  
  public SubtractExpressionStatement(DictionaryName result, IValue value1) {
    super(result, value1);
  }
  
  /**
   * Operand order matters: the left operand minus the right, each converted with asInteger.
   */
  public void evaluateForIntegerResult(IDictionaryItem result, ITplContext context) throws TplException{
    result.setValue(getLhsValue(context).asInteger() - 
        getRhsValue(context).asInteger());
  }

  public void evaluateForNumberResult(IDictionaryItem result, ITplContext context) throws TplException{
    result.setValue(getLhsValue(context).asNumber() - 
        getRhsValue(context).asNumber());
  }
  
  public void evaluateForDecimalResult(IDictionaryItem result, ITplContext context) throws TplException{
    result.setValue(getLhsValue(context).asDecimal().subtract(
    		getRhsValue(context).asDecimal()));
  }

  /**
   * getOperationName has only a leading space, while getOperator is spaced on both sides.
   */
  protected String getOperationName(){
  	return " -";
  }
  
	protected String getOperator(){
		return " - ";
	}
}
