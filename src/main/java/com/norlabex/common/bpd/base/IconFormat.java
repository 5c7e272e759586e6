package com.norlabex.common.bpd.base;

/**
 * Definition element <code>IconFormat</code> of the business process model.
 */
public class IconFormat extends Definition
{
	private Format format;

	public Format getFormat()
	{
		return format;
	}
}
