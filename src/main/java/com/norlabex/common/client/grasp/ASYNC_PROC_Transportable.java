/*
 * Holds a child reference ID, a process URL and a parameter map, each with a plain getter and
 * setter over its public field. code() is always 182.
 */
package com.norlabex.common.client.grasp;

import java.util.Map;

public class ASYNC_PROC_Transportable extends Transportable
{
	public String ChildRefId;
	/**
	 * Transient, so Java serialization skips this map and it comes back null after deserializing,
	 * while the two strings are kept.
	 */
	public transient Map ParametersMap;
	public String ProcessUrl;

	public int code()
	{
		return 182;
	}

	public String getChildRefId()
	{
		return ChildRefId;
	}

	public Map getParametersMap()
	{
		return ParametersMap;
	}

	public String getProcessUrl()
	{
		return ProcessUrl;
	}

	public void setChildRefId(String childRefId)
	{
		ChildRefId = childRefId;
	}

	public void setParametersMap(Map parametersMap)
	{
		ParametersMap = parametersMap;
	}

	public void setProcessUrl(String processUrl)
	{
		ProcessUrl = processUrl;
	}
}

