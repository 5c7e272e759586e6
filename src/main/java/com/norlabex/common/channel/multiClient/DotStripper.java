package com.norlabex.common.channel.multiClient;

/**
 * A class's name without its package, for messages.
 */
public class DotStripper
{
	private final String name;

	public DotStripper(Class cls)
	{
		this(cls.getName());
	}

	public DotStripper(String name)
	{
		this.name = name.substring(name.lastIndexOf('.') + 1);
	}

	public String toString()
	{
		return name;
	}
}
