package com.norlabex.workflow.common.interfaces;

import FESI.Data.ESValue;
import FESI.Data.ValueDescription;
import FESI.Exceptions.EcmaScriptException;

/**
 * A value held in a work item's work: a simple value or a complex one of
 * named fields. Session fields are script values, so a complex field's
 * property can be read as one.
 */
public abstract class SessionField extends ESValue
{
	private static final long serialVersionUID = 1L;

	public int getTypeOf()
	{
		return EStypeObject;
	}

	public String getTypeofString()
	{
		return "object";
	}

	public boolean isPrimitive()
	{
		return false;
	}

	public boolean isComposite()
	{
		return this instanceof IComplexSessionField;
	}

	public String toDetailString()
	{
		return getClass().getSimpleName() + ": " + toString();
	}

	public ESValue toESPrimitive(int hint) throws EcmaScriptException
	{
		throw new EcmaScriptException("A workflow session field has no primitive value");
	}

	public ValueDescription getDescription(String name)
	{
		return new ValueDescription(name, "SESSIONFIELD", toString());
	}
}
