/*
 * Stores the uppercase form of a single string value in the result item.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;

public class GtStringToUpper extends GtStringSingleValue 
{
	public GtStringToUpper(DictionaryName result, IValue value)
	{
		super(result, value);
	}
    
    /**
     * Returns the operation name.
     * @return String
     */
    protected String getOperationName()
    {
        return "GT_STRING.TO_UPPER";
    }

/**
 * @param result IDictionaryItem
 */
protected void perform(IDictionaryItem result, Operation operation, ITplContext context) throws TplException
{
	String str = getValueAsString(result, context);

	// toUpperCase without a Locale follows the JVM default locale and can lengthen the text, as
	// when the German sharp s becomes SS.
	result.setValue(str.toUpperCase());
}
}
