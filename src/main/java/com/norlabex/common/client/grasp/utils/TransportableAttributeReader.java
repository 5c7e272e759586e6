package com.norlabex.common.client.grasp.utils;

import com.norlabex.common.client.grasp.Transportable;

public class TransportableAttributeReader
{
	public static Object readAttributeValue(String arg0, Transportable arg1)
	{
		return null;
	}
}

