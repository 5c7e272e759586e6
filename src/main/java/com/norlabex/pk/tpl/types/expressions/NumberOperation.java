/*
 * Result-type operation for floating-point results: perform routes evaluation to the evaluator's
 * number method. squareRoot writes Math.sqrt of a value's number form, which is NaN for negative
 * input.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

public class NumberOperation extends IntegerOperation{

  public void squareRoot(IDictionaryItem resultItem, DictionaryValue value) throws TplException{
  	resultItem.setValue(Math.sqrt(value.asNumber()));
  }
  
  
  protected void perform(IExpressionEvaluator expressionEvaluator, IDictionaryItem result, 
  		ITplContext context) throws TplException{
 		expressionEvaluator.evaluateForNumberResult(result, context);
  }
}
