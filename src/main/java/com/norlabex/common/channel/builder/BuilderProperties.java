package com.norlabex.common.channel.builder;

import java.util.HashMap;
import java.util.Map;

/**
 * Named settings a page builder builds with: the context and servlet the page posts to, the
 * initial process, portlet settings, and so on.
 */
public class BuilderProperties
{
	private final Map<String, String> properties = new HashMap<String, String>();

	public String getProperty(String name)
	{
		return properties.get(name);
	}

	public void setProperty(String name, String value)
	{
		properties.put(name, value);
	}
}
