/*
 * Mirrors FirstInList through the base loop, placing the fetch at its end and stepping toward the
 * start. Without a condition it stops on the last record with status 1.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.ICondition;

/**
 * LastInList moves to the last record of a fetch, then backwards while the condition is false.
 */
public class LastInList extends ListOperationStatement 
{

    public LastInList()
    {
        super("LAST_RECORD");
    }

    public LastInList(ICondition condition)
    {
        super("LAST_RECORD", condition);
    }

    /**
     * @see com.norlabex.pk.tpl.functions.ListOperationStatement#afterConditionMethod(Dictionary, String)
     */
    protected void afterConditionMethod(Dictionary dictionary, String fetchName) throws TplException
    {
        dictionary.previousRecordInFetch(fetchName);  
    }

    /**
     * @see com.norlabex.pk.tpl.functions.ListOperationStatement#beforeConditionMethod(Dictionary, String)
     */
    protected void beforeConditionMethod(Dictionary dictionary, String fetchName) throws TplException
    {
        dictionary.lastRecordInFetch(fetchName);      
    }

    /**
     * @see com.norlabex.pk.tpl.functions.ListOperationStatement#failureStatus()
     */
    protected int failureStatus()
    {
        // Running off the start of a non-empty fetch gives -2, distinct from the -1 of
        // FirstInList; the base class reports an empty fetch as -3.
        return -2;
    }

    public String toString()
    {
        return toString("LAST IN");
    }

}
