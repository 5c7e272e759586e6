package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.types.TplException;

/**
 * Implementation of the PREV_SEL_LIST statement.
 *
 */

public class PrevSelectedInListStatement extends ListOperationStatement {

	//Constructor

    public PrevSelectedInListStatement()
    {
        super("PREV_SEL_LIST");
    }

    //Calls the previousSelectedInList function from the dictionary.
    protected void afterConditionMethod(Dictionary dictionary, String listName) throws TplException {
        // Both hooks make the same call, so the step does not depend on which side of the
        // condition it runs.
        dictionary.previousSelectedInList(listName);

    }
	//Calls the previousSelectedInList function from the dictionary.
    protected void beforeConditionMethod(Dictionary dictionary, String listName) throws TplException {
        dictionary.previousSelectedInList(listName);
    }
//  Returns  -2, since the status is set to -2 in case of failure with PREV_SEL_LIST
    protected int failureStatus(){
    	// Previous-direction failures use -2 and next-direction failures use -1, so callers can
    	// tell them apart.
    	return -2;
    }

}
