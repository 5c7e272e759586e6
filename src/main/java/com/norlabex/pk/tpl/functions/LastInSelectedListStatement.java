/*
 * Places the named fetch on its last selected record; the step hook is empty, so the fetch does
 * not move after that.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.types.TplException;

import java.util.NoSuchElementException;

public class LastInSelectedListStatement extends ListOperationStatement
{

    public LastInSelectedListStatement()
    {
        super("LAST_SEL_LIST");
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
    protected void beforeConditionMethod(final Dictionary dictionary, String fetchName) throws TplException
    {
        // A false result becomes a NoSuchElementException, so the base execute records a failure
        // status instead of success 1. The base class gives -3 for an empty fetch and
        // failureStatus gives -3 otherwise, so every failure reads -3.
        if (!(dictionary.lastSelectedRecordInFetch(fetchName)))
        {
            throw new NoSuchElementException();
        }
    }

    /**
     * @see com.norlabex.pk.tpl.functions.ListOperationStatement#failureStatus()
     */
    protected int failureStatus()
    {
        return -3;
    }
}
