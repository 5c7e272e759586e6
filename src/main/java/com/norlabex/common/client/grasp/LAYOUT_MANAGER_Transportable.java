/*
 * Carries one definition string under transport code 215, which getDefinition reads back.
 */
package com.norlabex.common.client.grasp;

public class LAYOUT_MANAGER_Transportable extends Transportable
{
	public String Definition;

	public int code()
	{
		return 215;
	}

	public String getDefinition()
	{
		return Definition;
	}
}

