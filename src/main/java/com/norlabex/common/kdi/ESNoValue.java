package com.norlabex.common.kdi;

import FESI.Data.ESPrimitive;

/**
 * The value of a data graph field that has not been given one, unlike undefined and null which are
 * values a field can be given.
 */
public final class ESNoValue extends ESPrimitive {

	private static final long serialVersionUID = 1L;

	public static final ESNoValue theNoValue = new ESNoValue();

	private ESNoValue() {
	}

	private Object readResolve() {
		return theNoValue;
	}

	public int getTypeOf() {
		return EStypeUndefined;
	}

	public String getTypeofString() {
		return "undefined";
	}

	public Object toJavaObject() {
		return null;
	}

	public String toString() {
		return "<no value>";
	}
}
