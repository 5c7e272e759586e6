package com.norlabex.common.channel.builder;

/**
 * Reads settings from builder properties.
 */
public class BuilderPropertiesUtils
{
	/**
	 * @return whether the page is built for a WSRP portlet
	 */
	public static boolean isWSRPPortlet(BuilderProperties properties)
	{
		return properties != null && "WSRP".equals(properties.getProperty("portletContext"));
	}
}
