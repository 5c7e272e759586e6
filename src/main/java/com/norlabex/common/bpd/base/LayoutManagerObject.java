package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.interfaces.ILayoutManagerObject;

/**
 * Definition element <code>LayoutManagerObject</code> of the business process model.
 */
public class LayoutManagerObject extends Definition implements ILayoutManagerObject
{
	private Object ISuperclass;
	private String logicalUrl;

	public Object getISuperclass()
	{
		return ISuperclass;
	}

	public String getLogicalUrl()
	{
		return logicalUrl;
	}
}
