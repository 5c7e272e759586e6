/*
 * Strips a delimiter character from the first operand's text, taking the delimiter from the second
 * operand. The work is delegated to StringUtils.strip, and the returned string is stored in the
 * result item.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.common.util.StringUtils;
import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.PlaceholderString;

public class StripExpressionStatement  extends DualValueExpressionStatement{

	public StripExpressionStatement(DictionaryName result, IValue value1) {
		super(result, value1);
	}
	
	protected String getOperationName() {
		return " STRIP";
	}
	
	protected void perform(IDictionaryItem result, 	Operation operation, 
			ITplContext context) throws TplException{
		String text = getLhsAsString(result, context);
		String delim = getRhsAsString(result, context);
		// Only the first character of the right operand is used, so "-x" strips "-". An empty
		// right operand leaves the text unchanged and avoids charAt(0) on an empty string.
		result.setValue(delim.isEmpty() ? text : StringUtils.strip(text, delim.charAt(0)));
	}

	public PlaceholderString asPlaceholderForUpdate(ITplContext context)
			throws TplException {
		throw new TplException("asPlaceholderForUpdate not supported.");
	}
  
	protected String getOperator(){
		return null;
	}
}
