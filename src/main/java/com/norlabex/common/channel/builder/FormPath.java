package com.norlabex.common.channel.builder;

import com.norlabex.common.channel.ISessionState;

public class FormPath
{
	public FormPath(ISessionState arg0)
	{
	}

	public int getComponentNamePrefix(int arg0)
	{
		return 0;
	}
}
