/*
 * Stores the length of a single value's string form, ignoring trailing spaces, into a number or
 * integer result item. Any other result type falls through to the base class's unsupported hooks,
 * and the statement cannot be used as an update placeholder.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.common.util.StringUtils;
import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.DictionaryValue;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.PlaceholderString;

public class LengthExpressionStatement extends SingleValueExpressionStatement
{
    public LengthExpressionStatement(DictionaryName result, IValue value)
    {
        super(result, value);
    }

    /**
     * @return String
     */
    protected String getOperationName()
    {
        return " LENGTH";
    }
    
    /**
	 * @see com.norlabex.pk.tpl.types.expressions.IExpressionEvaluator#evaluateForNumberResult(com.norlabex.pk.tpl.dictionary.IDictionaryItem, com.norlabex.pk.tpl.interfaces.ITplContext)
	 */
	public void evaluateForNumberResult(IDictionaryItem result, ITplContext context)
		throws TplException
	{
		setValue(result,context);
	}

	/**
	 * @see com.norlabex.pk.tpl.types.expressions.IExpressionEvaluator#evaluateForIntegerResult(com.norlabex.pk.tpl.dictionary.IDictionaryItem, com.norlabex.pk.tpl.interfaces.ITplContext)
	 */
	public void evaluateForIntegerResult(IDictionaryItem result, ITplContext context)
		throws TplException
	{
		// Same computation as for a number result; these two hooks are the only ones this class
		// overrides.
		setValue(result,context);
	}

    private void setValue(IDictionaryItem result, ITplContext context)
    	throws TplException
	{
    	// A null value is treated as an empty string, so it yields length 0 rather than failing.
    	String string = "";
		DictionaryValue value = getValue(context);
		if( !value.isNull() )
			string = value.asString();
		
		// strip trailing spaces before testing string length
		int length = StringUtils.stripTrailingSpaces(string).length();
		// For example, ab followed by two spaces gives 2, while leading spaces still count toward
		// the length.
		result.setValue(length);
	}

    public PlaceholderString asPlaceholderForUpdate(ITplContext context) throws TplException {
        throw new TplException("asPlaceholderForUpdate not supported.");
    }
}
