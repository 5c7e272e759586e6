/*
 * Holds one pane of a form's client layout as plain serializable properties: name, size, grid rows
 * and columns, components, nested panes, a layout and a resize policy. getPaneResizePolicy turns a
 * pane definition's policy value into one of the RESIZE_ codes.
 */
package com.norlabex.common.channel;

import com.norlabex.common.bpd.base.Layout;

import java.io.Serializable;

/**
 * A pane of a form as a client lays it out.
 */
public class PaneDescriptor implements IPaneDescriptor, Serializable
{
	private static final long serialVersionUID = 1L;

	/** Resize policies: the pane keeps its size, grows across, grows down, or grows both ways. */
	public static final int RESIZE_NONE = 0;
	public static final int RESIZE_HORIZONTAL = 1;
	public static final int RESIZE_VERTICAL = 2;
	public static final int RESIZE_BOTH = 3;

	private IPaneDescriptor[] childPanes;
	private String cols;
	private IComponentDescriptor[] components;
	private int height;
	/**
	 * Transient, so a deserialized copy has a null layout until it is set again.
	 */
	private transient Layout layout;
	private String name;
	private int resizePolicy;
	private String rows;
	private int width;

	/**
	 * @return the resize policy a pane definition names: a number, or NONE, HORIZONTAL, VERTICAL or
	 *         BOTH (ignoring case); NONE for none
	 */
	public static int getPaneResizePolicy(Object policy)
	{
		// A Number passes through as its int value, even outside 0 to 3; for example 2.7 gives 2.
		if (policy instanceof Number)
		{
			return ((Number) policy).intValue();
		}
		// Null becomes the empty string, which matches no name and fails to parse, so it yields
		// RESIZE_NONE; " both " trims and upper-cases to BOTH and yields 3.
		String name = policy == null ? "" : policy.toString().trim().toUpperCase();
		if (name.equals("HORIZONTAL"))
		{
			return RESIZE_HORIZONTAL;
		}
		if (name.equals("VERTICAL"))
		{
			return RESIZE_VERTICAL;
		}
		if (name.equals("BOTH"))
		{
			return RESIZE_BOTH;
		}
		// A numeric string such as "2" parses to that int; any other text, "NONE" included, falls
		// through to RESIZE_NONE.
		try
		{
			return Integer.parseInt(name);
		}
		catch (NumberFormatException e)
		{
			return RESIZE_NONE;
		}
	}

	/**
	 * Returns the stored array itself, so a caller's changes to its elements show in this pane.
	 */
	public IPaneDescriptor[] getChildPanes()
	{
		return childPanes;
	}

	public void setChildPanes(IPaneDescriptor[] childPanes)
	{
		this.childPanes = childPanes;
	}

	public String getCols()
	{
		return cols;
	}

	public void setCols(String cols)
	{
		this.cols = cols;
	}

	public IComponentDescriptor[] getComponents()
	{
		return components;
	}

	public void setComponents(IComponentDescriptor[] components)
	{
		this.components = components;
	}

	public int getHeight()
	{
		return height;
	}

	public void setHeight(int height)
	{
		this.height = height;
	}

	public Layout getLayout()
	{
		return layout;
	}

	public void setLayout(Layout layout)
	{
		this.layout = layout;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public int getResizePolicy()
	{
		return resizePolicy;
	}

	public void setResizePolicy(int resizePolicy)
	{
		this.resizePolicy = resizePolicy;
	}

	public String getRows()
	{
		return rows;
	}

	public void setRows(String rows)
	{
		this.rows = rows;
	}

	public int getWidth()
	{
		return width;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}
}
