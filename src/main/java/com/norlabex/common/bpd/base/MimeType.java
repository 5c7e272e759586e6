package com.norlabex.common.bpd.base;

/**
 * Definition element <code>MimeType</code> of the business process model.
 */
public class MimeType extends Definition
{
	private String mime;

	public String getMime()
	{
		return mime;
	}
}
