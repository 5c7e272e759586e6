package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;

public class GtStringReplace extends GtStringDualValue 
{
	public GtStringReplace(DictionaryName result, IValue value1, IValue value2)
	{
		super(result, value1, value2);
	}
	
	    /**
	     * Returns the operation name.
	     * @return String
	     */
	    protected String getOperationName()
    {
        return "GT_STRING.REPLACE";
    }

/**
 * @param result IDictionaryItem, used to look up params & result 
 * @throws TplException
 */
protected void perform(IDictionaryItem result, Operation operation, ITplContext context) throws TplException
{
    // replace_dict replaces each character in the source string with one in the destination string
    String str = result.getValueAsString();
    // The source text is the result item's current value, not either operand.
    StringBuffer buffer = new StringBuffer(str.length()); 
    String toReplace = getLhsAsString(result, context);
    String replacement = getRhsAsString(result, context);

    for (int i = 0; i < str.length(); i++)
    {
        // Characters map by position from toReplace to replacement. If a character appears twice
        // in toReplace, its first position wins. A position beyond replacement's length drops the
        // character. Example: "a-b" with "-b" and "_" gives "a_".
        int index = toReplace.indexOf(str.charAt(i));
        if (index == -1)
            buffer.append(str.charAt(i)); // keep unchanged if no replacement exists
        else if (index < replacement.length())
            buffer.append(replacement.charAt(index)); // else append character, unless out of range
    }
    result.setValue(buffer.toString());
}
}
