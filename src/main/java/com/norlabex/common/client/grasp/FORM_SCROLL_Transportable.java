/*
 * Carries a single string, Representation. code() is always 47.
 */
package com.norlabex.common.client.grasp;

public class FORM_SCROLL_Transportable extends Transportable
{
	public String Representation;

	public int code()
	{
		return 47;
	}
}

