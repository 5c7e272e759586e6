/*
 * Implements POST_EVENT by reading each row of the GT_V7_EVENT memory table as an attribute name
 * and value pair. All the pairs are then passed in one call to SystemEventGenerator as a
 * ClassicEvent.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.dictionary.MemoryTable;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

/**
 * POST_EVENT call statement.
 *
 */

public class PostEventStatement extends EventGeneratingCallStatement {

    /**
     * Constructor (no parameters)
     */
    public PostEventStatement() {
        super("POST_EVENT");
    }

    /**
     * @see com.norlabex.pk.tpl.types.CallStatement#execute(ITplContext)
     */
    public void execute(ITplContext context) throws TplException {
		MemoryTable table = context.getDictionary().getMemoryTable("GT_V7_EVENT");
		int count = table.size();
		// The two arrays stay parallel, with index i in each taken from table row i. For example,
		// 3 rows give 3 names and 3 values in row order, and an empty table passes two empty
		// arrays.
		String[] attributeNames = new String[count];
		String[] attributeValues = new String[count];
		for (int i = 0; i < count; i++)
		{
			attributeNames[i] = table.getValue(i, "ATTRIBUTE_NAME").asString();
			attributeValues[i] = table.getValue(i, "ATTRIBUTE_VALUE").asString();
		}
		SystemEventGenerator.generateMultipleAttributes(context, "ClassicEvent", attributeNames, attributeValues);
    }
}
