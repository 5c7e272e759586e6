package com.norlabex.common.channel.multiClient;

public class DotStripper
{
	public DotStripper(Object arg0)
	{
	}
}

