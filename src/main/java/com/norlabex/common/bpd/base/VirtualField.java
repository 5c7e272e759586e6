package com.norlabex.common.bpd.base;

/**
 * Definition element <code>VirtualField</code> of the business process model.
 */
public class VirtualField extends Definition
{
	private String getTransform;
	private String setTransform;
	private String source;

	public String getGetTransform()
	{
		return getTransform;
	}

	public String getSetTransform()
	{
		return setTransform;
	}

	public String getSource()
	{
		return source;
	}
}
