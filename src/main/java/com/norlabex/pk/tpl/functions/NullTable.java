/*
 * Implements NULL_TABLE, setting every item of the table named by the first call parameter to the
 * shared null value.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.NullValue;
import com.norlabex.pk.tpl.types.TplException;

import java.util.Iterator;

/**
 * Implementation for NULL_TABLE statement.
 *
 */

public class NullTable extends CallStatement {

    /**
     * Constructor, no parameters
     */

    public NullTable() {
        super("NULL_TABLE");
    }

    /** (non-Javadoc)
     * @see com.norlabex.pk.tpl.types.CallStatement#execute(ITplContext)
     */
    public void execute(ITplContext context) throws TplException {
        Dictionary dictionary = context.getDictionary();
        String tableName = getParamAsString(context, 0);

        // Only the table's values are walked, since each item is cleared in place through its own
        // setValue. The context is passed with each assignment.
        for (Iterator iter = dictionary.getTable(tableName).values().iterator(); iter.hasNext();) {
			IDictionaryItem item = (IDictionaryItem)iter.next();
			item.setValue(NullValue.theNull, context);
		}

    }

}
