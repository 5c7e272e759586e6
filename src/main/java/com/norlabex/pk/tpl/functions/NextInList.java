package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.ICondition;

/**
 * Implementation of the NEXT_RECORD statement.
 *
 */

public class NextInList extends ListOperationStatement {

    /**
     * NextInList statement, no parameters
     */

    public NextInList()
    {
        super("NEXT_RECORD");
    }

    /**
     * Constructor which takes an expression which yields a result
     * that when true, this statement is performed.
     * @param expression expression which yields boolean result
     */

    public NextInList(ICondition expression)
    {
        super("NEXT_RECORD");
        // The condition goes into the inherited field directly; the no-argument constructor leaves
        // that field as the superclass sets it.
        m_condition = expression;
    }

    /**
     * @see com.norlabex.pk.tpl.functions.ListOperationStatement#toString()
     */
    public String toString() {
        // Label used by the inherited toString helper.
        return toString("NEXT IN");
    }
    /**
     * @see com.norlabex.pk.tpl.functions.ListOperationStatement#afterConditionMethod(com.norlabex.pk.tpl.dictionary.Dictionary, String)
     */
    protected void afterConditionMethod(Dictionary dictionary, String listName) throws TplException {
        // Both hooks make the same call, so the move to the next record does not depend on which
        // side of the condition it runs.
        dictionary.nextRecordInFetch(listName);

    }
    /**
     * @see com.norlabex.pk.tpl.functions.ListOperationStatement#beforeConditionMethod(com.norlabex.pk.tpl.dictionary.Dictionary, String)
     */
    protected void beforeConditionMethod(Dictionary dictionary, String listName) throws TplException {
        dictionary.nextRecordInFetch(listName);

    }
    //Returns  -1, since the status is set to -1 in case of failure with NEXT_RECORD
    protected int failureStatus(){
    	// NEXT statements report -1 and PREV statements report -2, so the failure direction can be
    	// told apart.
    	return -1;
    }

}
