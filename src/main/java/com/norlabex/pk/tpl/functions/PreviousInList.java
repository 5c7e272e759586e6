package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.ICondition;

/**
 * PREV_RECORD call statement.  Note that this is implemented as a subclass
 * of ListOperationStatement since it can be given a condition in the
 * constructor, providing a 'conditional' variant of the operation.
 *
 */
public class PreviousInList extends ListOperationStatement {

	//Constructor with just the function name
    public PreviousInList() {
        super("PREV_RECORD");
    }
    //Constructor with the function name and a condition

    public PreviousInList(ICondition condition) {
        // Unlike NextInList, the condition goes through the superclass constructor instead of
        // being set on the field.
        super("PREV_RECORD", condition);
    }

    /**
     * @see com.norlabex.pk.tpl.functions.ListOperationStatement#toString()
     */
    public String toString() {
        // Label used by the inherited toString helper.
        return toString("PREVIOUS IN");
    }
    
    //Calls the previousRecordInFetch fucntion from the dictionary
    protected void afterConditionMethod(Dictionary dictionary, String listName) throws TplException {
        dictionary.previousRecordInFetch(listName);

    }
    //Calls the previousRecordInFetch fucntion from the dictionary
    protected void beforeConditionMethod(Dictionary dictionary, String listName) throws TplException {
        // Same call as the after-condition hook, so the step is identical on both sides of the
        // condition.
        dictionary.previousRecordInFetch(listName);

    }
//  Returns  -2, since the status is set to -2 in case of failure with PREV_RECORD
    protected int failureStatus(){
    	return -2;
    }

}
