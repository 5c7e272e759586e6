package com.norlabex.common.channel.dialogue;

import com.norlabex.common.bpd.base.Fork;

public class ThreadIdentifier
{
	public ThreadIdentifier(Object arg0, Object arg1, int arg2, int arg3)
	{
	}

	public ThreadIdentifier()
	{
	}

	public Object addThread(Fork arg0, int arg1, int arg2)
	{
		return null;
	}

	public ThreadIdentifier getParent()
	{
		return null;
	}
}
