package com.norlabex.common.channel.dialogue;

import com.norlabex.common.bpd.base.Prompt;

public class DynamicPrompt
{
	public DynamicPrompt(int arg0, int arg1, Prompt arg2)
	{
	}

	public DynamicPrompt(int arg0, Prompt arg1)
	{
	}

	public int getCmpID()
	{
		return 0;
	}
}
