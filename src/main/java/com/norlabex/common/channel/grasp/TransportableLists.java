package com.norlabex.common.channel.grasp;

import java.util.List;

public class TransportableLists
{
	public int SO_DEFINITION_list;

	public Object[] getAsTransportableArray()
	{
		return null;
	}

	public int getComponentCount()
	{
		return 0;
	}

	public List getTransportablesListOfType(int arg0)
	{
		return null;
	}
}
