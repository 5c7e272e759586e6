/*
 * Base for statements that raise system events through SystemEventGenerator.
 * executeEventGeneration sends one attribute whose value comes from getAttributeValue, which
 * defaults to parameter 0 and may be overridden. generatePropertylessEvent passes null for both
 * the attribute name and value.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;

public abstract class EventGeneratingCallStatement extends CallStatement
{
	public EventGeneratingCallStatement(String functionName)
	{
		super(functionName);
	}

	protected void executeEventGeneration(ITplContext context, String eventName, String attributeName) throws TplException
	{
		String attributeValue = getAttributeValue(context);
		SystemEventGenerator.generate(context, eventName, attributeName, attributeValue);
	}

	protected String getAttributeValue(ITplContext context) throws TplException
	{
		return getParamAsString(context, 0);
	}

	protected void generatePropertylessEvent(ITplContext context, String eventName) throws TplException
	{
		SystemEventGenerator.generate(context, eventName, null, null);
	}

}
