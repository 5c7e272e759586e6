package com.norlabex.common.channel.web.optimizer;

public class HTMLOptimizerFilter
{
	public static String optimizeHTML(String arg0)
	{
		return null;
	}
}

