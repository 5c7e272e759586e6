/*
 * Holds the layout settings of one pane in an object view: outer margins, the margins and title of
 * an optional surrounding box, column and row spacing, padding, a layout policy code, a maximum
 * label width and a use-defaults code.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>PaneView</code> of the business process model.
 */
public class PaneView extends Definition
{
	/**
	 * All sizes are plain ints and read zero until assigned. Only the box title, layout policy,
	 * maximum label width and box flag have setters here.
	 */
	private int bottomMargin;
	private int boxBottomMargin;
	private int boxLeftMargin;
	private int boxRightMargin;
	private String boxTitle;
	private int boxTopMargin;
	private int columnsSpacing;
	private int horizontalPadding;
	private int layoutPolicy;
	private int leftMargin;
	private int maxLabelWidth;
	private int rightMargin;
	private int rowSpacing;
	private boolean showBox;
	private int topMargin;
	private int useDefaults;
	private int verticalPadding;

	public int getBottomMargin()
	{
		return bottomMargin;
	}

	public int getBoxBottomMargin()
	{
		return boxBottomMargin;
	}

	public int getBoxLeftMargin()
	{
		return boxLeftMargin;
	}

	public int getBoxRightMargin()
	{
		return boxRightMargin;
	}

	public String getBoxTitle()
	{
		return boxTitle;
	}

	public int getBoxTopMargin()
	{
		return boxTopMargin;
	}

	public int getColumnsSpacing()
	{
		return columnsSpacing;
	}

	public int getHorizontalPadding()
	{
		return horizontalPadding;
	}

	public int getLayoutPolicy()
	{
		return layoutPolicy;
	}

	public int getLeftMargin()
	{
		return leftMargin;
	}

	public int getMaxLabelWidth()
	{
		return maxLabelWidth;
	}

	public int getRightMargin()
	{
		return rightMargin;
	}

	public int getRowSpacing()
	{
		return rowSpacing;
	}

	/**
	 * showBox reads false until setShowBox is called, and the box margins and title are stored
	 * whether or not the box is on.
	 */
	public boolean getShowBox()
	{
		return showBox;
	}

	public int getTopMargin()
	{
		return topMargin;
	}

	public int getUseDefaults()
	{
		return useDefaults;
	}

	public int getVerticalPadding()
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
