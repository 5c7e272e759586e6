/*
 * Removes trailing spaces from the single operand's string form using
 * StringUtils.stripTrailingSpaces and stores the shortened text in the result item.
 */
package com.norlabex.pk.tpl.types.expressions;

import com.norlabex.common.util.StringUtils;
import com.norlabex.pk.tpl.dictionary.DictionaryName;
import com.norlabex.pk.tpl.dictionary.IDictionaryItem;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.IValue;
import com.norlabex.pk.tpl.types.TplException;
import com.norlabex.pk.tpl.types.conditions.PlaceholderString;

public class StripTrailExpressionStatement  extends SingleValueExpressionStatement{

	public StripTrailExpressionStatement(DictionaryName result, IValue value) {
		super(result, value);
	}

	protected String getOperationName() {
		return " STRIP TRAIL";
	}

	protected void perform(IDictionaryItem result, Operation operation,
			ITplContext context) throws TplException{
		// The operand is read as a string through the base-class helper.
		String text = getValueAsString(result, context);
		result.setValue(StringUtils.stripTrailingSpaces(text));
	}
	
	public PlaceholderString asPlaceholderForUpdate(ITplContext context)
			throws TplException {
		throw new TplException("asPlaceholderForUpdate not supported.");
	}
}
