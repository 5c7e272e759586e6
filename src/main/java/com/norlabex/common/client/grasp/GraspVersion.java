package com.norlabex.common.client.grasp;

public class GraspVersion
{
	public static String value()
	{
		return null;
	}
}

