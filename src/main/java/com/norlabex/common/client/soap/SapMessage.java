package com.norlabex.common.client.soap;

public class SapMessage
{
	public SapMessage(String arg0, String arg1, String arg2)
	{
	}

	public Object getMessageBodyString()
	{
		return null;
	}

	public String getSapAction()
	{
		return null;
	}

	public String getTID()
	{
		return null;
	}
}
