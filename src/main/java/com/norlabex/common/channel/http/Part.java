package com.norlabex.common.channel.http;

public class Part
{
	public String getContentType()
	{
		return null;
	}

	public Object getDisposition()
	{
		return null;
	}

	public String getValue()
	{
		return null;
	}
}

