/*
 * Places the named fetch on its first selected record through the dictionary. The step hook does
 * nothing, so only the first placement moves the fetch. If placement throws
 * NoSuchElementException, the base class records -3 for an empty fetch and -1 otherwise.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.types.TplException;

public class FirstInSelectedListStatement extends ListOperationStatement
{

    public FirstInSelectedListStatement()
    {
        super("FIRST_SEL_LIST");
    }

    /**
     * @see com.norlabex.pk.tpl.functions.ListOperationStatement#afterConditionMethod(Dictionary, String)
     */
    protected void afterConditionMethod(Dictionary dictionary, String fetchName) throws TplException
    {
        // empty method body
    }

    /**
     * @see com.norlabex.pk.tpl.functions.ListOperationStatement#beforeConditionMethod(Dictionary, String)
     */
    protected void beforeConditionMethod(Dictionary dictionary, String fetchName) throws TplException
    {
        dictionary.firstSelectedRecordInFetch(fetchName);
    }

    /**
     * @see com.norlabex.pk.tpl.functions.ListOperationStatement#failureStatus()
     */
    protected int failureStatus()
    {
        return -1;
    }
}
