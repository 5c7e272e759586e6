/*
 * Keeps the name-value pairs of one child in an ordered layout.
 */
package com.norlabex.common.bpd.base;

import com.norlabex.common.bpd.interfaces.INameValuePair;

/**
 * Definition element <code>OrderedLayoutChild</code> of the business process model.
 */
public class OrderedLayoutChild extends Definition
{
	private INameValuePair[] INvpairs;
	private NameValuePair[] nvpairs;

	public void addNvpair(NameValuePair value)
	{
		NameValuePair[] grown = new NameValuePair[nvpairs == null ? 1 : nvpairs.length + 1];
		if (nvpairs != null)
		{
			System.arraycopy(nvpairs, 0, grown, 0, nvpairs.length);
		}
		grown[grown.length - 1] = value;
		nvpairs = grown;
	}

	/**
	 * Reads from the array that addNvpair grows and returns the entry as its interface type. It
	 * throws NullPointerException if no pair has been added yet.
	 */
	public INameValuePair getINvpair(int index)
	{
		return nvpairs[index];
	}
}
