/*
 * Carries one option value string under transport code 229.
 */
package com.norlabex.common.client.grasp;

public class VIEW_OPTION_VALUE_Transportable extends Transportable
{
	public String Value;

	public int code()
	{
		return 229;
	}
}

