package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.types.TplException;

/**
 * Implementation of the NEXT_SEL_LIST statement.
 *
 */

public class NextSelectedInListStatement extends ListOperationStatement {

    /**
     * Constructor, no parameters
     */
    public NextSelectedInListStatement()
    {
        super("NEXT_SEL_LIST");
    }
    /**
     * @see com.norlabex.pk.tpl.functions.ListOperationStatement#afterConditionMethod(Dictionary, String)
     */
    protected void afterConditionMethod(Dictionary dictionary, String listName) throws TplException {
        // Both hooks make the same call, so the step is identical before and after the condition.
        dictionary.nextSelectedInList(listName);

    }
    /**
     * @see com.norlabex.pk.tpl.functions.ListOperationStatement#beforeConditionMethod(Dictionary, String)
     */
    protected void beforeConditionMethod(Dictionary dictionary, String listName) throws TplException {
        dictionary.nextSelectedInList(listName);

    }

    //Returns  -1, since the status is set to -1 in case of failure with NEXT_SEL_LIST
    protected int failureStatus(){
    	// Same failure value as NEXT_RECORD; the previous-direction statements use -2.
    	return -1;
    }
}
