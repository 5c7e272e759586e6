/*
 * Holds a level name, an axis value and ordered links, which addLink appends one slot at a time.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Chain</code> of the business process model.
 */
public class Chain extends Definition
{
	private int axis;
	private String level;
	private Link[] links;

	/**
	 * Copies the earlier links and puts value last, so after two adds the array is [first,
	 * second].
	 */
	public void addLink(Link value)
	{
		Link[] grown = new Link[links == null ? 1 : links.length + 1];
		if (links != null)
		{
			System.arraycopy(links, 0, grown, 0, links.length);
		}
		grown[grown.length - 1] = value;
		links = grown;
	}

	public String getLevel()
	{
		return level;
	}

	public Link getLink(int index)
	{
		return links[index];
	}

	/**
	 * Null before the first addLink, while getNumberLinks then gives 0.
	 */
	public Link[] getLinks()
	{
		return links;
	}

	public int getNumberLinks()
	{
		return links == null ? 0 : links.length;
	}

	public void setAxis(int value)
	{
		this.axis = value;
	}

	public void setLevel(String value)
	{
		this.level = value;
	}

	public void setLink(int index, Link value)
	{
		links[index] = value;
	}
}
