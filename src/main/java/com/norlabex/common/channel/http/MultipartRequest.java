package com.norlabex.common.channel.http;

public class MultipartRequest
{
	public MultipartRequest(byte[] arg0, String arg1)
	{
	}

	public Part getPart(String arg0)
	{
		return null;
	}
}

