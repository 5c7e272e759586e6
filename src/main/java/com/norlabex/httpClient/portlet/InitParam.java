package com.norlabex.httpClient.portlet;

public class InitParam
{
	public InitParam(String arg0, String arg1)
	{
	}
}

