/*
 * Carries one string value under transport code 211; setValue assigns it.
 */
package com.norlabex.common.client.grasp;

public class HEADER_VALUE_Transportable extends Transportable
{
	public String Value;

	public int code()
	{
		return 211;
	}

	public void setValue(String value)
	{
		Value = value;
	}
}

