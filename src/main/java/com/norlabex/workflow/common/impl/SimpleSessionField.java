/*
 * Wraps one immutable value and converts it either to a script value or to an xsi type for
 * ComplexSessionField's XML. SessionFieldFactory parses each of these types back into a Long, a
 * Double, a Boolean or text.
 */
package com.norlabex.workflow.common.impl;

import com.norlabex.workflow.common.interfaces.ISimpleSessionField;
import com.norlabex.workflow.common.interfaces.SessionField;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Interpreter.Evaluator;

/**
 * A session field holding a string, number or boolean, or null.
 */
public class SimpleSessionField extends SessionField implements ISimpleSessionField
{
	private static final long serialVersionUID = 1L;

	/**
	 * May be null, which stands for a script null and is written as xsi:nil.
	 */
	private final Object value;

	public SimpleSessionField(Object value)
	{
		this.value = value;
	}

	public Object getValue()
	{
		return value;
	}

	public Object toJavaObject()
	{
		return value;
	}

	public ESValue toESValue(Evaluator evaluator)
	{
		if (value == null)
		{
			return ESNull.theNull;
		}
		// Every Number becomes a script number through its double, so Long 3 and Double 3.0 give
		// the same script value.
		if (value instanceof Number)
		{
			return ESNumber.valueOf(((Number) value).doubleValue());
		}
		if (value instanceof Boolean)
		{
			return ESBoolean.makeBoolean(((Boolean) value).booleanValue());
		}
		return new ESString(value.toString());
	}

	/**
	 * @return the xsi:type of the value
	 */
	public String getXsiType()
	{
		// Only Integer and Long count as whole numbers; other Number types, such as Short or
		// BigDecimal, are typed xsd:double.
		if (value instanceof Integer || value instanceof Long)
		{
			return "xsd:long";
		}
		if (value instanceof Number)
		{
			return "xsd:double";
		}
		if (value instanceof Boolean)
		{
			return "xsd:boolean";
		}
		// Anything else, a String included, is written as its toString text under xsd:string.
		return "xsd:string";
	}

	@Override
	public String toString()
	{
		// A null value prints as the text null.
		return String.valueOf(value);
	}
}
