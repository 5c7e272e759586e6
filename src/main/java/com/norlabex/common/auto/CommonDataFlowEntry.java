package com.norlabex.common.auto;

public class CommonDataFlowEntry
{
	public CommonDataFlowEntry(String arg0, String arg1)
	{
	}
}

