package com.norlabex.common.channel.builder;

/**
 * A form's URL in dollar notation: the names of its path joined by '$'.
 */
public class DollarNotationBuilder
{
	private final StringBuffer path;

	public DollarNotationBuilder(String start)
	{
		path = new StringBuffer(start == null ? "" : start);
	}

	/**
	 * Adds a name to the end of the path.
	 */
	public DollarNotationBuilder append(String name)
	{
		if (path.length() > 0)
		{
			path.append('$');
		}
		path.append(name);
		return this;
	}

	public String toString()
	{
		return path.toString();
	}
}
