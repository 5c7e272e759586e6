/*
 * Holds one link between two endpoints. Each endpoint is a string id paired with an int edge. The
 * link also carries an owner, a spring, a strut type and a fixed value. Every field is read and
 * written through its own getter and setter, with no checks.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Link</code> of the business process model.
 */
public class Link extends Definition
{
	private int finishEdge;
	private String finishId;
	/**
	 * Fixed is kept as text rather than a boolean, and getFixed returns it exactly as set, which
	 * is null until set.
	 */
	private String fixed;
	private int owner;
	private int spring;
	private int startEdge;
	private String startId;
	private int strutType;

	public int getFinishEdge()
	{
		return finishEdge;
	}

	public String getFinishId()
	{
		return finishId;
	}

	public String getFixed()
	{
		return fixed;
	}

	public int getOwner()
	{
		return owner;
	}

	public int getSpring()
	{
		return spring;
	}

	public int getStartEdge()
	{
		return startEdge;
	}

	public String getStartId()
	{
		return startId;
	}

	public int getStrutType()
	{
		return strutType;
	}

	public void setFinishEdge(int value)
	{
		this.finishEdge = value;
	}

	public void setFinishId(String value)
	{
		this.finishId = value;
	}

	public void setFixed(String value)
	{
		this.fixed = value;
	}

	public void setOwner(int value)
	{
		this.owner = value;
	}

	public void setSpring(int value)
	{
		this.spring = value;
	}

	public void setStartEdge(int value)
	{
		this.startEdge = value;
	}

	public void setStartId(String value)
	{
		this.startId = value;
	}

	public void setStrutType(int value)
	{
		this.strutType = value;
	}
}
