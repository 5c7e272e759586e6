/*
 * Immutable length with a scale; the one-argument constructor sets the scale to 0, so Size(10)
 * equals Size(10, 0) in content.
 */
package com.norlabex.schemaConvertor.statements;

/**
 * A column's length, or precision and scale.
 */
public class Size
{
	private final int length;
	private final int scale;

	public Size(int length)
	{
		this(length, 0);
	}

	public Size(int length, int scale)
	{
		this.length = length;
		this.scale = scale;
	}

	public int getLength()
	{
		return length;
	}

	public int getScale()
	{
		return scale;
	}
}
