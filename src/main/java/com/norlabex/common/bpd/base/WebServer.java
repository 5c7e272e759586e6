package com.norlabex.common.bpd.base;

/**
 * Definition element <code>WebServer</code> of the business process model.
 */
public class WebServer extends Definition
{
	private String url;

	public String getUrl()
	{
		return url;
	}
}
