package com.norlabex.common.auto;

public class CommonLayout
{
	public static class IndexedChain
	{
	}
}
