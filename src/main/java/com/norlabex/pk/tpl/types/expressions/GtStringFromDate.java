/*
 * Formats the first value as a date, using the second value as a SimpleDateFormat pattern, and
 * stores the text.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GtStringFromDate extends GtStringDualValue 
{
	public GtStringFromDate(DictionaryName result, IValue value1, IValue value2)
	{
		super(result, value1, value2);
	}
	
    /**
     * Returns the operator for the Operation.
     */
    protected String getOperationName()
    {
        return "GT_STRING.FROM_DATE";
    }

	/**
	 * @param result IDictionaryItem, used to look up params & result 
	 * @throws TplException
	 */
	public void evaluateForStringResult(IDictionaryItem result, ITplContext context)
		throws TplException
	{
		// Implemented as the string-result hook rather than as perform, so other result types keep
		// the base class's unsupported behavior.
		Date date = getLhsValue(context).asDate();
		String pattern = getRhsAsString(result, context);

		// A new formatter is built on every call; an invalid pattern makes this constructor throw
		// IllegalArgumentException.
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		result.setValue(format.format(date));
	}
}
