package com.norlabex.common.channel.platform;

import javax.servlet.http.HttpServletRequest;

public class Agent
{
	public Agent(HttpServletRequest arg0)
	{
	}

	public static boolean isVxmlPlatform(IAgent arg0)
	{
		return false;
	}
}
