package com.norlabex.common.bpd.base;

/**
 * Definition element <code>XSattribute</code> of the business process model.
 */
public class XSattribute extends Definition
{
	private String ref;

	public String getRef()
	{
		return ref;
	}
}
