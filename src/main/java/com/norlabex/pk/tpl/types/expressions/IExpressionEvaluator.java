package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

/**
 * Provides a mechanism for evaluating an expression statement against an
 *  external dictionary item.
 */
public interface IExpressionEvaluator {

    /**
     * @param result    the DictionaryItem we're storing the results in
     * @param context   our variable storage hash table
     */
    void evaluateForIntegerResult(IDictionaryItem result, ITplContext context)
        throws TplException;

    /**
     * There is one method per result type. The Operation picked for the result item's type calls
     * exactly one of them, and the implementation stores the value in that item.
     */
    void evaluateForNumberResult(IDictionaryItem result, ITplContext context)
        throws TplException;

    void evaluateForDecimalResult(IDictionaryItem result, ITplContext context)
        throws TplException;

    void evaluateForStringResult(IDictionaryItem result, ITplContext context)
        throws TplException;

    void evaluateForDateResult(IDictionaryItem result, ITplContext context)
        throws TplException;
}
