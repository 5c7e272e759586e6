package com.norlabex.common.client.grasp.utils;

public class ActiveXUtil
{
	public static ActiveXRequest decodeSOMessageData(byte[] arg0)
	{
		return null;
	}
}

