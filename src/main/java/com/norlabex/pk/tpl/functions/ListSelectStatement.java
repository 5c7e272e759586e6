package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;
import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;

/**
 * Superclass for operations that work on a fetch.  If the fetch is empty, set
 * the list status and count in the dictionary.  If not empty, perform some
 * operation on it.
 *
 *
 */

public abstract class ListSelectStatement extends CallStatement {

    /**
     * @param functionName function name to pass through to superclass
     */

    public ListSelectStatement(String functionName) {
        super(functionName);
    }

    /**
     * Run the method to execute.  If the fetch specified in the parameter is null, just return and do
     * nothing.  If it is empty, set the list status and count in the dictionary with a status of zero.
     * Otherwise, do the operation on the fetch (performed in the performSelectorOperation method).
     * @see com.norlabex.pk.tpl.types.CallStatement#execute(com.norlabex.pk.tpl.interfaces.ITplContext)
     */
    public void execute(ITplContext context) throws TplException {
        // Parameter 0 is the list name, which is also the key used for the status.
        String listName = getParamAsString(context,0);
        Dictionary dictionary = context.getDictionary();
        FetchPrototype fetch = dictionary.getFetch(listName);
        // An unknown list is silently ignored and no status is written.
        if (fetch == null) return;
        if (fetch.size() > 0) {
            // This class writes no status on this path; any status update is left to the subclass.
            performSelectorOperation(fetch);
        } else {
            // An empty list gets status 0, and the subclass operation is never called for it.
            int status = 0;
            dictionary.setListStatusAndCount(listName, status);
        }
    }

    /**
     * Perform whatever operation this subclass has to do on a list that is
     * not empty.
     * @param fetch fetch to operate on
     * @throws TplException in case of error
     */

    protected abstract void performSelectorOperation(FetchPrototype fetch) throws TplException;
}
