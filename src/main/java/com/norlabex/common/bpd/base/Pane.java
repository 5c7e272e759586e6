package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.interfaces.IPane;

/**
 * Definition element <code>Pane</code> of the business process model.
 */
public class Pane extends Definition implements IPane
{
	private String cols;
	private FormItem[] items;
	private Layout layout;
	private Pane.Locale locale;
	private Pane[] panes;
	private int resizePolicy;
	private String rows;

	public class Locale
	{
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

		/**
		 * @return the variant for a locale: a definition holds one variant, which serves every locale
		 */
		public Pane.Locale matchPaneVariant(String locale)
		{
			return this;
		}
	}

	public String getCols()
	{
		return cols;
	}

	public FormItem[] getItems()
	{
		return items;
	}

	public Layout getLayout()
	{
		return layout;
	}

	public Pane.Locale getLocale()
	{
		return locale;
	}

	public int getNumberPanes()
	{
		return panes == null ? 0 : panes.length;
	}

	public Pane[] getPanes()
	{
		return panes;
	}

	public int getResizePolicy()
	{
		return resizePolicy;
	}

	public String getRows()
	{
		return rows;
	}

	public void setItems(FormItem[] value)
	{
		this.items = value;
	}
}
