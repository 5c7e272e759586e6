package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;

import java.math.BigDecimal;

public class GtStringFindFirst extends GtStringDualValue 
{
	public GtStringFindFirst(DictionaryName result, IValue value1, IValue value2)
	{
		super(result, value1, value2);
	}
	
    /**
     * Returns the operation string.
     * @return String
     */
    protected String getOperationName()
    {
        return "GT_STRING.INSTR";
    }

/**
 * @param result IDictionaryItem, used to look up params & result 
 * @param operation Operation, helper class for doing the actual work 
 * @throws TplException
 */
protected void perform(IDictionaryItem result, Operation operation, ITplContext context) throws TplException
{
	String str = getLhsAsString(result, context);
	String substr = getRhsAsString(result, context);

	// indexOf is 0-based, and it is turned into a 1-based position with -1 kept for not found.
	// Example: "abcabc" and "c" give 2, stored as 3. An empty substring gives 1.
	int index = str.indexOf(substr);
	result.setValue(new BigDecimal(index == -1 ? -1 : index + 1));
}

}
