/*
 * Stores the 1-based position of the last occurrence of the second string within the first, or -1
 * when it does not occur.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;

import java.math.BigDecimal;

public class GtStringFindLast extends GtStringDualValue 
{
	public GtStringFindLast(DictionaryName result, IValue value1, IValue value2)
	{
		super(result, value1, value2);
	}
	
    /** 
     * Returns the operator for this Operation.
     */
    protected String getOperationName()
    {
        return "GT_STRING.RINSTR";
    }

	/**
	 * @param result IDictionaryItem, used to look up parameters
	 */
	protected void perform(IDictionaryItem result, Operation operation, ITplContext context)
		throws TplException
	{
		String str = getLhsAsString(result, context);
		String substr = getRhsAsString(result, context);

		int index = str.lastIndexOf(substr);
		// Converts Java's 0-based index. In abcabc the last bc starts at 4 and is stored as 5; an
		// empty search string matches at the end, so abc gives 4.
		result.setValue(new BigDecimal(index == -1 ? -1 : index + 1));
	}
}
