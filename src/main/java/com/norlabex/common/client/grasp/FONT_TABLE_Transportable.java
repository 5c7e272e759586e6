/*
 * Holds one font entry: font name, platform and tag, all as strings.
 */
package com.norlabex.common.client.grasp;

public class FONT_TABLE_Transportable extends Transportable
{
	public String FontName;
	public String Platform;
	public String Tag;

	public int code()
	{
		return 204;
	}
}

