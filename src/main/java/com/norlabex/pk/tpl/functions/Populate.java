/*
 * Implements POPULATE, which copies the records of a named fetch into a named memory table. The
 * table name is the first call parameter and the fetch name the second.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.ecmas.extensions.jdbc.FetchPrototype;
import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.dictionary.MemoryTable;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;

/**
 * POPULATE call statement.
 *
 */

public class Populate extends CallStatement {

    /**
     * Constructor (no parameters)
     */
    public Populate() {
        super("POPULATE");
    }

  /**
     * Copy a fetch into a table.
     * @see com.norlabex.pk.tpl.types.CallStatement#execute(ITplContext)
     */
  public void execute(ITplContext context) throws TplException {
        String tableName = getParamAsString(context, 0);
        String listName = getParamAsString(context, 1);
        Dictionary dictionary = context.getDictionary();
        FetchPrototype list = dictionary.getFetch(listName);
        MemoryTable memoryTable = dictionary.getMemoryTable(tableName);
        // Both objects come straight from the dictionary lookups. The copying, including any
        // handling of an absent fetch, is left entirely to MemoryTable.populate.
        memoryTable.populate(list, context);
       	
    }

}
