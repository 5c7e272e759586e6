package com.norlabex.common.channel;

public class DisplayableForm
{
	public DisplayableForm(int arg0, int arg1)
	{
	}
}
