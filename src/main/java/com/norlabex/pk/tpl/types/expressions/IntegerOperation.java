package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

/**
 * The IntegerOperation represents an arithmetic operation performed upon
 *  Integers. This includes the following operations:
 *
 *  fun_sqrt
 */
public class IntegerOperation extends Operation
{
    // --------------------------------------------------------
    // methods related to IntegerOperations
    // --------------------------------------------------------
	public void squareRoot(IDictionaryItem resultItem, DictionaryValue value) throws TplException
	{
		// Math.sqrt returns a double, and that double is what gets stored. For example 10 gives
		// 3.1622..., and a negative input gives NaN.
		resultItem.setValue(Math.sqrt(value.asInteger()));
	}

	protected void perform(IExpressionEvaluator expressionEvaluator, IDictionaryItem result, ITplContext context) throws TplException
	{
		// Integer results go through the evaluator's integer path.
		expressionEvaluator.evaluateForIntegerResult(result, context);
	}
}
