package com.norlabex.httpClient.portlet;

/**
 * An init parameter of a portlet: a name and its value.
 */
public class InitParam
{
	private final String name;
	private final String value;

	public InitParam(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}
