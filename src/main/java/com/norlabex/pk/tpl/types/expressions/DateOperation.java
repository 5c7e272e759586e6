package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

/**
 * Provides an abstraction for the type of data and operation required on both arguments
 */
public class DateOperation extends Operation
{
    /* (non-Javadoc)
     * @see com.norlabex.pk.tpl.types.expressions.Operation#perform(com.norlabex.pk.tpl.types.expressions.IExpressionEvaluator, com.norlabex.pk.tpl.dictionary.IDictionaryItem, com.norlabex.pk.tpl.interfaces.ITplContext)
     */
    @Override
    protected void perform(IExpressionEvaluator expressionEvaluator, IDictionaryItem result, ITplContext context) throws TplException
    {
        // Date-typed results go to the evaluator's date method; the expression class decides what
        // the operation means for dates.
        expressionEvaluator.evaluateForDateResult(result, context);
    }
}
