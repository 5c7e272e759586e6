/*
 * Plain holder of the pixel sizes a generated form is laid out with; every value is 0 until set.
 * CommonLayout takes an instance from the pane view, or a fresh one when the view gives none. An
 * unset instance therefore starts components at the origin with no margins or spacing.
 */
package com.norlabex.common.auto;

/**
 * The sizes, in pixels, a generated form is laid out with: the form's size, where components
 * start, the margins of the form and of a graphics box, and the spacing between components.
 */
public class CommonFormProperties
{
	private int formWidth;
	private int formHeight;
	/**
	 * Where CommonLayout places the first component, and the x that every new row returns to.
	 */
	private int startXCoord;
	/**
	 * The y that every new column returns to.
	 */
	private int startYCoord;
	/**
	 * A component wraps once it would reach past the pane width minus this margin. For example,
	 * with pane width 400, margin 10 and x at 300, a component wider than 90 wraps.
	 */
	private int rightMargin;
	/**
	 * The same test as the right margin, made against the pane height.
	 */
	private int bottomMargin;
	private int graphBoxLeftMargin;
	private int graphBoxTopMargin;
	private int graphBoxRightMargin;
	private int graphBoxBottomMargin;
	/**
	 * The gap CommonLayout leaves between columns, measured after the widest component of a
	 * column.
	 */
	private int horizontalSpacing;
	/**
	 * The gap CommonLayout leaves between rows, measured below the highest component of a row.
	 */
	private int verticalSpacing;
	private int rowSpacing;
	private int columnSpacing;

	public int getFormWidth()
	{
		return formWidth;
	}

	public void setFormWidth(int formWidth)
	{
		this.formWidth = formWidth;
	}

	public int getFormHeight()
	{
		return formHeight;
	}

	public void setFormHeight(int formHeight)
	{
		this.formHeight = formHeight;
	}

	public int getStartXCoord()
	{
		return startXCoord;
	}

	public void setStartXCoord(int startXCoord)
	{
		this.startXCoord = startXCoord;
	}

	public int getStartYCoord()
	{
		return startYCoord;
	}

	public void setStartYCoord(int startYCoord)
	{
		this.startYCoord = startYCoord;
	}

	public int getRightMargin()
	{
		return rightMargin;
	}

	public void setRightMargin(int rightMargin)
	{
		this.rightMargin = rightMargin;
	}

	public int getBottomMargin()
	{
		return bottomMargin;
	}

	public void setBottomMargin(int bottomMargin)
	{
		this.bottomMargin = bottomMargin;
	}

	public int getGraphBoxLeftMargin()
	{
		return graphBoxLeftMargin;
	}

	public void setGraphBoxLeftMargin(int graphBoxLeftMargin)
	{
		this.graphBoxLeftMargin = graphBoxLeftMargin;
	}

	public int getGraphBoxTopMargin()
	{
		return graphBoxTopMargin;
	}

	public void setGraphBoxTopMargin(int graphBoxTopMargin)
	{
		this.graphBoxTopMargin = graphBoxTopMargin;
	}

	public int getGraphBoxRightMargin()
	{
		return graphBoxRightMargin;
	}

	public void setGraphBoxRightMargin(int graphBoxRightMargin)
	{
		this.graphBoxRightMargin = graphBoxRightMargin;
	}

	public int getGraphBoxBottomMargin()
	{
		return graphBoxBottomMargin;
	}

	public void setGraphBoxBottomMargin(int graphBoxBottomMargin)
	{
		this.graphBoxBottomMargin = graphBoxBottomMargin;
	}

	public int getHorizontalSpacing()
	{
		return horizontalSpacing;
	}

	public void setHorizontalSpacing(int horizontalSpacing)
	{
		this.horizontalSpacing = horizontalSpacing;
	}

	public int getVerticalSpacing()
	{
		return verticalSpacing;
	}

	public void setVerticalSpacing(int verticalSpacing)
	{
		this.verticalSpacing = verticalSpacing;
	}

	public int getRowSpacing()
	{
		return rowSpacing;
	}

	public void setRowSpacing(int rowSpacing)
	{
		this.rowSpacing = rowSpacing;
	}

	public int getColumnSpacing()
	{
		return columnSpacing;
	}

	public void setColumnSpacing(int columnSpacing)
	{
		this.columnSpacing = columnSpacing;
	}
}
