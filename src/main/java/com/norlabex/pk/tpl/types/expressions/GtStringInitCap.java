package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;

public class GtStringInitCap extends GtStringSingleValue 
{
	public GtStringInitCap(DictionaryName result, IValue value)
	{
		super(result, value);
	}
    
    /**
     * Returns the operation.
     * @return String
     */
    protected String getOperationName()
    {
        return "GT_STRING.INITCAP";
    }

/**
 * @param result IDictionaryItem, used to look up params & result 
 * 
 */
protected void perform(IDictionaryItem result, Operation operation, ITplContext context) throws TplException
{
    // init_cap capitalizes all words in a string and demotes the rest
    String str = getValueAsString(result, context);

    // Starts true so the first character is uppercased. Any character that is not a letter or
    // digit starts a new word. Example: "hELLO wORLD-x1y" becomes "Hello World-X1y", and "1ST"
    // becomes "1st".
    boolean wasDelim = true;
    StringBuffer buffer = new StringBuffer(str.length());
    for (int i = 0; i < str.length(); i++) 
    {
        char c = str.charAt(i);
        buffer.append(wasDelim ? Character.toUpperCase(c) : Character.toLowerCase(c));
        wasDelim = !Character.isLetterOrDigit(c);
    }
    result.setValue(buffer.toString());
}
}
