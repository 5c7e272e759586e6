/*
 * Reads a single value as a string, replaces the dictionary variables embedded in it, and stores
 * the expanded text in the result item.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.EmbeddedDictionaryValueExpander;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;

public class GtStringExpand extends GtStringSingleValue 
{

	public GtStringExpand(DictionaryName result, IValue value)
	{
		super(result, value);
	}
	
	/**
	 * Returns the operation. 
	 * @return String
	 */
	protected String getOperationName()
	{
		return "GT_STRING.EXPAND";
	}

	/**
	 * @see com.norlabex.pk.tpl.types.expressions.ExpressionStatement#perform(IDictionaryItem, Operation, ITplContext)
	 */
	protected void perform(
		IDictionaryItem result,
		Operation operation,
		ITplContext context)
		throws TplException
	{
		// Unlike getIValueAsString in the base class, this always expands, whatever the
		// backwards-compatibility property says and whether or not the value is literal.
		String stringValue = getValueAsString(context);
		
		// Now expand
		String expandedString = EmbeddedDictionaryValueExpander.expand(context, stringValue); 

		// The operation argument picked for the result type is not consulted; the text is stored
		// directly.
		result.setValue(expandedString);
	}

	private String getValueAsString(ITplContext context) throws TplException
	{
		return getValue(context).asString();
	}
}
