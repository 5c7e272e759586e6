/*
 * Result-type operation for string results: perform hands the expression to the evaluator's string
 * method.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

public class StringOperation extends Operation{
		
	protected void perform(IExpressionEvaluator expressionEvaluator, IDictionaryItem result, 
			ITplContext context) throws TplException{
 		expressionEvaluator.evaluateForStringResult(result, context);
 	}
}
