/*
 * Exposes the position (XCoord, YCoord) and size (width, height) of an image resource as int
 * getters. Each reads 0 until assigned, because int fields default to zero.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ImageResourceDescriptor</code> of the business process model.
 */
public class ImageResourceDescriptor extends BinaryResourceDescriptor
{
	private int XCoord;
	private int YCoord;
	private int height;
	private int width;

	public int getHeight()
	{
		return height;
	}

	public int getWidth()
	{
		return width;
	}

	public int getXCoord()
	{
		return XCoord;
	}

	public int getYCoord()
	{
		return YCoord;
	}
}
