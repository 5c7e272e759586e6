/*
 * Runs SET_CONTROL, whose parameters are attribute name, attribute value, form name and component
 * name, in that order.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

public class SetControlStatement extends ControlStatement {
	public SetControlStatement() {
		super("SET_CONTROL");
	}

	public void execute(ITplContext context) throws TplException {
		// Form and component come from positions 2 and 3, after the attribute pair, so
		// SET_CONTROL(VISIBLE, TRUE, F, C) sets VISIBLE to TRUE on control C of form F.
		String formName = getParamAsString(context, 2);
		String componentName = getParamAsString(context, 3);

		String attributeName = getParamAsString(context, 0);
		String attributeValue = getParamAsString(context, 1);
		
		setControlAttributeValue(context, formName, componentName, attributeName, attributeValue);
	}
}
