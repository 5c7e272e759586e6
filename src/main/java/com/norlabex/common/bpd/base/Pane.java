package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.interfaces.IPane;

/**
 * Definition element <code>Pane</code> of the business process model.
 */
public class Pane extends Definition implements IPane
{
	private Object cols;
	private FormItem[] items;
	private Layout layout;
	private String locale;
	private int numberPanes;
	private Pane[] panes;
	private Object resizePolicy;
	private Object rows;

	public Object getCols()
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

	public String getLocale()
	{
		return locale;
	}

	public int getNumberPanes()
	{
		return numberPanes;
	}

	public Pane[] getPanes()
	{
		return panes;
	}

	public Object getResizePolicy()
	{
		return resizePolicy;
	}

	public Object getRows()
	{
		return rows;
	}

	public void setItems(FormItem[] value)
	{
		this.items = value;
	}
}
