/*
 * Stores a box component of a form. The outer class keeps whether the box can be moved and
 * resized. The inner Locale class keeps, for each locale, the position, size, border thickness and
 * title, which are set through its setters.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GraphicBox</code> of the business process model.
 */
public class GraphicBox extends FormComponent
{
	private boolean movable;
	private boolean resizable;

	/**
	 * Locale is an inner, non-static class, so each instance needs an enclosing GraphicBox and is
	 * created as box.new Locale().
	 */
	public class Locale extends FormComponent.Locale
	{
		private int XCoord;
		private int YCoord;
		private int borderThickness;
		private int height;
		private String title;
		private int width;

		public void setBorderThickness(int value)
		{
			this.borderThickness = value;
		}

		public void setHeight(int value)
		{
			this.height = value;
		}

		public void setTitle(String value)
		{
			this.title = value;
		}

		public void setWidth(int value)
		{
			this.width = value;
		}

		public void setXCoord(int value)
		{
			this.XCoord = value;
		}

		public void setYCoord(int value)
		{
			this.YCoord = value;
		}
	}

	public void setMovable(boolean value)
	{
		this.movable = value;
	}

	public void setResizable(boolean value)
	{
		this.resizable = value;
	}
}
