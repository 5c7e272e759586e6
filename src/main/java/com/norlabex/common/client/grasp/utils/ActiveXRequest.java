package com.norlabex.common.client.grasp.utils;

public class ActiveXRequest
{
	public String getOpName()
	{
		return null;
	}
}

