package com.norlabex.common.channel.grasp;

public class FontSizeUtil
{
	public static int adjustForJavaError(int arg0)
	{
		return 0;
	}
}

