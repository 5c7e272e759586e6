/*
 * Holds a field's name, its value as text and a numeric kind code, all fixed at construction.
 * toString joins the name and value with "=", so a field "count" holding "3" prints "count=3".
 */
package com.norlabex.common.kdi.state;

/**
 * A field with a simple value.
 */
public class ProcessFieldPrimitive implements IProcessFieldPrimitive {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final String value;

	private final int type;

	public ProcessFieldPrimitive(String name, String value, int type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public int getType() {
		return type;
	}

	public String toString() {
		return name + "=" + value;
	}
}
