/*
 * Holds the placement shared by every object view item: the name of the pane it goes into, whether
 * it fills horizontally or vertically, an integer type and a show-as string.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ObjectViewItem</code> of the business process model.
 */
public class ObjectViewItem extends Definition
{
	private boolean fillHorizontally;
	private boolean fillVertically;
	private String paneName;
	private String showAsValue;
	/**
	 * The type is an int code that defaults to zero, and this class gives it no meaning of its
	 * own.
	 */
	private int type;

	public boolean getFillHorizontally()
	{
		return fillHorizontally;
	}

	public boolean getFillVertically()
	{
		return fillVertically;
	}

	public String getPaneName()
	{
		return paneName;
	}

	public String getShowAsValue()
	{
		return showAsValue;
	}

	public int getType()
	{
		return type;
	}

	public void setFillHorizontally(boolean value)
	{
		this.fillHorizontally = value;
	}

	public void setFillVertically(boolean value)
	{
		this.fillVertically = value;
	}

	public void setPaneName(String value)
	{
		this.paneName = value;
	}

	public void setShowAsValue(String value)
	{
		this.showAsValue = value;
	}

	public void setType(int value)
	{
		this.type = value;
	}
}
