/*
 * Computes the Soundex code of a single string value through the Soundex utility and stores it in
 * the result item.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.util.Soundex;

public class GtStringSoundex extends GtStringSingleValue 
{
	public GtStringSoundex(DictionaryName result, IValue value)
	{
		super(result, value);
	}
    
    /**
     * Returns the operation.
     * @return String
     */
    protected String getOperationName()
    {
        return "GT_STRING.SOUNDEX";
    }

/**
 * @param result IDictionaryItem
 */
protected void perform(IDictionaryItem result, Operation operation, ITplContext context) throws TplException
{
    // Read through the inherited string helper; the operation chosen for the result type is not
    // consulted.
    String name = getValueAsString(result, context);

	result.setValue(Soundex.soundex(name));
}
}
