package com.norlabex.common.channel.grasp;

public class ImageDescriptor
{
	private String resourceName;

	public ImageDescriptor(String arg0)
	{
	}

	public String getParameterValue(String arg0)
	{
		return null;
	}

	public String getResourceName()
	{
		return resourceName;
	}

	public void setParameterValue(String arg0, String arg1)
	{
	}

	public void setResourceName(String resourceName)
	{
		this.resourceName = resourceName;
	}
}

