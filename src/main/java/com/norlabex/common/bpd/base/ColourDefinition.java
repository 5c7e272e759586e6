/*
 * Holds a colour as three separate int components, red, green and blue, each set and read on its
 * own and stored exactly as given.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ColourDefinition</code> of the business process model.
 */
public class ColourDefinition extends Definition
{
	private int blue;
	private int green;
	private int red;

	public int getBlue()
	{
		return blue;
	}

	public int getGreen()
	{
		return green;
	}

	public int getRed()
	{
		return red;
	}

	public void setBlue(int value)
	{
		this.blue = value;
	}

	public void setGreen(int value)
	{
		this.green = value;
	}

	public void setRed(int value)
	{
		this.red = value;
	}
}
