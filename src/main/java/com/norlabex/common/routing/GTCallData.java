/*
 * Name and value are fixed at construction; getTypeName returns the literal GTCallData rather than
 * deriving it from the class.
 */
package com.norlabex.common.routing;

import java.io.Serializable;

/**
 * A named value attached to a call.
 */
public class GTCallData implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String name;
	private final String value;

	public GTCallData(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}

	public static String getTypeName()
	{
		return "GTCallData";
	}
}
