package com.norlabex.common.bpd.base;

/**
 * Definition element <code>PaneView</code> of the business process model.
 */
public class PaneView extends Definition
{
	private Object bottomMargin;
	private Object boxBottomMargin;
	private Object boxLeftMargin;
	private Object boxRightMargin;
	private String boxTitle;
	private Object boxTopMargin;
	private Object columnsSpacing;
	private Object horizontalPadding;
	private int layoutPolicy;
	private Object leftMargin;
	private int maxLabelWidth;
	private Object rightMargin;
	private Object rowSpacing;
	private boolean showBox;
	private Object topMargin;
	private int useDefaults;
	private Object verticalPadding;

	public Object getBottomMargin()
	{
		return bottomMargin;
	}

	public Object getBoxBottomMargin()
	{
		return boxBottomMargin;
	}

	public Object getBoxLeftMargin()
	{
		return boxLeftMargin;
	}

	public Object getBoxRightMargin()
	{
		return boxRightMargin;
	}

	public String getBoxTitle()
	{
		return boxTitle;
	}

	public Object getBoxTopMargin()
	{
		return boxTopMargin;
	}

	public Object getColumnsSpacing()
	{
		return columnsSpacing;
	}

	public Object getHorizontalPadding()
	{
		return horizontalPadding;
	}

	public int getLayoutPolicy()
	{
		return layoutPolicy;
	}

	public Object getLeftMargin()
	{
		return leftMargin;
	}

	public int getMaxLabelWidth()
	{
		return maxLabelWidth;
	}

	public Object getRightMargin()
	{
		return rightMargin;
	}

	public Object getRowSpacing()
	{
		return rowSpacing;
	}

	public boolean getShowBox()
	{
		return showBox;
	}

	public Object getTopMargin()
	{
		return topMargin;
	}

	public int getUseDefaults()
	{
		return useDefaults;
	}

	public Object getVerticalPadding()
	{
		return verticalPadding;
	}

	public void setBoxTitle(String value)
	{
		this.boxTitle = value;
	}

	public void setLayoutPolicy(int value)
	{
		this.layoutPolicy = value;
	}

	public void setMaxLabelWidth(int value)
	{
		this.maxLabelWidth = value;
	}

	public void setShowBox(boolean value)
	{
		this.showBox = value;
	}
}
