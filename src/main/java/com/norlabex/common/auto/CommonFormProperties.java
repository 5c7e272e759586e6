package com.norlabex.common.auto;

public class CommonFormProperties
{
	private Object bottomMargin;
	private Object columnSpacing;
	private Object graphBoxBottomMargin;
	private Object graphBoxLeftMargin;
	private Object graphBoxRightMargin;
	private Object graphBoxTopMargin;
	private Object horizontalSpacing;
	private Object rightMargin;
	private Object rowSpacing;
	private Object startXCoord;
	private Object startYCoord;
	private Object verticalSpacing;

	public Object getBottomMargin()
	{
		return bottomMargin;
	}

	public Object getHorizontalSpacing()
	{
		return horizontalSpacing;
	}

	public Object getRightMargin()
	{
		return rightMargin;
	}

	public Object getStartXCoord()
	{
		return startXCoord;
	}

	public Object getStartYCoord()
	{
		return startYCoord;
	}

	public Object getVerticalSpacing()
	{
		return verticalSpacing;
	}

	public void setBottomMargin(Object bottomMargin)
	{
		this.bottomMargin = bottomMargin;
	}

	public void setColumnSpacing(Object columnSpacing)
	{
		this.columnSpacing = columnSpacing;
	}

	public void setGraphBoxBottomMargin(Object graphBoxBottomMargin)
	{
		this.graphBoxBottomMargin = graphBoxBottomMargin;
	}

	public void setGraphBoxLeftMargin(Object graphBoxLeftMargin)
	{
		this.graphBoxLeftMargin = graphBoxLeftMargin;
	}

	public void setGraphBoxRightMargin(Object graphBoxRightMargin)
	{
		this.graphBoxRightMargin = graphBoxRightMargin;
	}

	public void setGraphBoxTopMargin(Object graphBoxTopMargin)
	{
		this.graphBoxTopMargin = graphBoxTopMargin;
	}

	public void setHorizontalSpacing(Object horizontalSpacing)
	{
		this.horizontalSpacing = horizontalSpacing;
	}

	public void setRightMargin(Object rightMargin)
	{
		this.rightMargin = rightMargin;
	}

	public void setRowSpacing(Object rowSpacing)
	{
		this.rowSpacing = rowSpacing;
	}

	public void setStartXCoord(Object startXCoord)
	{
		this.startXCoord = startXCoord;
	}

	public void setStartYCoord(Object startYCoord)
	{
		this.startYCoord = startYCoord;
	}

	public void setVerticalSpacing(Object verticalSpacing)
	{
		this.verticalSpacing = verticalSpacing;
	}
}

