/*
 * Stores the lowercase form of a single string value in the result item.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;

public class GtStringToLower extends GtStringSingleValue 
{
	public GtStringToLower(DictionaryName result, IValue value)
	{
		super(result, value);
	}
    
    /** Returns the operation
     * @return String
     */
    protected String getOperationName()
    {
        return "GT_STRING.TO_LOWER";
    }

/**
 * @param result IDictionaryItem
 */
protected void perform(IDictionaryItem result, Operation operation, ITplContext context)  throws TplException
{
	String str = getValueAsString(result, context);

	// toLowerCase without a Locale uses the JVM default locale, so some letters can convert
	// differently on machines with different locales.
	result.setValue(str.toLowerCase());
}
}
