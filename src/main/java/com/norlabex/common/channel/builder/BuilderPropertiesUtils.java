package com.norlabex.common.channel.builder;

public class BuilderPropertiesUtils
{
	public static boolean isWSRPPortlet(BuilderProperties arg0)
	{
		return false;
	}
}
