/*
 * Holds one platform's settings: its HTTP content type and a reference to its mother family
 * platform, both only read here, plus an AJAX capability flag that is only written here.
 */
package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.interfaces.IPlatform;

/**
 * Definition element <code>Platform</code> of the business process model.
 */
public class Platform extends Definition implements IPlatform
{
	private boolean ajaxCapable;
	private String httpContentType;
	private PlatformReference motherFamily;

	public String getHttpContentType()
	{
		return httpContentType;
	}

	public PlatformReference getMotherFamily()
	{
		return motherFamily;
	}

	public void setAjaxCapable(boolean value)
	{
		this.ajaxCapable = value;
	}
}
