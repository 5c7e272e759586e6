package com.norlabex.common.channel;

import com.norlabex.common.bpd.base.Layout;
import com.norlabex.common.bpd.base.Pane;

public class PaneDescriptor
{
	private IPaneDescriptor[] childPanes;
	private String cols;
	private IComponentDescriptor[] components;
	private int height;
	private Layout layout;
	private String name;
	private int resizePolicy;
	private String rows;
	private int width;

	public static Pane[] getPaneResizePolicy(Object arg0)
	{
		return null;
	}

	public void setChildPanes(IPaneDescriptor[] childPanes)
	{
		this.childPanes = childPanes;
	}

	public void setCols(String cols)
	{
		this.cols = cols;
	}

	public com.norlabex.common.channel.PaneDescriptor.IComponentDescriptor[] setComponents(IComponentDescriptor[] arg0)
	{
		this.components = arg0;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public void setLayout(Layout layout)
	{
		this.layout = layout;
	}

	public String setName(String arg0)
	{
		this.name = arg0;
	}

	public void setResizePolicy(int resizePolicy)
	{
		this.resizePolicy = resizePolicy;
	}

	public void setRows(String rows)
	{
		this.rows = rows;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public static class IComponentDescriptor
	{
	}
}

