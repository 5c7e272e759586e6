package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ImageResourceDescriptor</code> of the business process model.
 */
public class ImageResourceDescriptor extends BinaryResourceDescriptor
{
	private Object XCoord;
	private Object YCoord;
	private Object height;
	private int width;

	public Object getHeight()
	{
		return height;
	}

	public int getWidth()
	{
		return width;
	}

	public Object getXCoord()
	{
		return XCoord;
	}

	public Object getYCoord()
	{
		return YCoord;
	}
}
